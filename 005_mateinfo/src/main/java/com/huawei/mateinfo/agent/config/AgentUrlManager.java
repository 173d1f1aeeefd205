/*
 * Supplies the agent's endpoint table to AbstractUrlManager, mapping each logical key, such as
 * heartbeat or pullTask, to a server-relative path.
 */
package com.huawei.mateinfo.agent.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class AgentUrlManager extends AbstractUrlManager {

    @Override
    protected Map<String, String> getCustomUrlMap() {
        // A new HashMap is built on every call, so no state is shared between callers; if a key
        // were put twice, the later path would replace the earlier one.
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("heartbeat", "/workstation/heartbeat");
        urlMap.put("pullTask", "/task/pull");
        urlMap.put("pushResult", "/task/pushResult");
        urlMap.put("pushRecordResult", "/task/pushRecordResult");
        urlMap.put("pushOutputUploadResult", "/task/pushOutputUploadResult");
        urlMap.put("stopTask", "/task/stop");
        urlMap.put("pullStopTask", "/task/pullStop");
        urlMap.put("pullStopTaskList", "/task/stopped-tasks");
        // pullRobot and pullRobotOld are separate keys, so both robot-listing endpoints stay
        // available.
        urlMap.put("pullRobot", "/tools/robot/getPullVersion");
        urlMap.put("pullRobotOld", "/tools/robot/list");
        urlMap.put("connectionPull", "/connection/pull");
        urlMap.put("connectionSendResult", "/connection/sendResult");
        urlMap.put("pushEsn", "/workstation/license/esn/send");
        urlMap.put("pullCertificate", "/workstation/certificate/findCertificates");
        urlMap.put("pushLog", "/task/log/push");
        urlMap.put("pullCrl", "/workstation/crl/pull");
        urlMap.put("disconnect", "/workstation/disconnect");
        urlMap.put("remoteProcedureList", "/job/noSchedule/list");
        urlMap.put("pullParam", "/job/pull/param");
        urlMap.put("createTask", "/task/save");

        return urlMap;
    }
}
