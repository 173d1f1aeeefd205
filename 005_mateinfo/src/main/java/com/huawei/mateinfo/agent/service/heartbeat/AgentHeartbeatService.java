/*
 * Supplies the workstation-specific parts of the shared heartbeat flow: the runner that sends
 * heartbeats, the request body built from local configuration, and the body sent on disconnect.
 * createRequest fills the identity, version, address and login fields, then branches on connector
 * versus executor mode. The runner later attaches performance samples to the result, so this
 * method leaves them unset.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.ipa.common.agent.AgentType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Agent heartbeat service
 */
@Component
public class AgentHeartbeatService extends CommonHeartbeatService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentHeartbeatService.class);

    @Override
    public CommonHeartbeatRunner getHeartbeatRunner() {
        // Returns a fresh runner on each call, so each caller gets its own runner and its own
        // sample queue.
        return new WorkstationHeartbeatRunner();
    }

    @Override
    public AgentHeartbeatReq createRequest() {
        AgentHeartbeatReq heartbeatRequest = new AgentHeartbeatReq();
        heartbeatRequest.setWorkstationId(RPAConfiguration.getAgentId());
        heartbeatRequest.setLocalAgentVersion(RPAConfiguration.getAgentVersion());
        heartbeatRequest.setIp(RPAConfiguration.getLocalHost());
        heartbeatRequest.setIpv6(RPAConfiguration.getLocalIPV6());
        heartbeatRequest.setLoginType(RPAConfiguration.getInt("rpa.login.type"));
        // Connectors report an empty ESN and skip the robot version, license expiry, running-task
        // count and license-check fields.
        if (RPAConfiguration.isConnector()) {
            heartbeatRequest.setClientType(AgentType.CONNECTOR.getMode());
            heartbeatRequest.setEsn("");
        } else {
            heartbeatRequest.setClientType(AgentType.EXECUTOR.getMode());
            heartbeatRequest.setLocalRobotVersion(RPAConfiguration.getRobotVersion());
            heartbeatRequest.setExpireTime(LicenseUtils.getLicenseExpireTime());
            heartbeatRequest.setRunningTaskNum(TaskExecuteService.getRunningTaskNum());
            String esn = RPAConfiguration.getEsn();
            // A null or empty ESN from configuration is not sent, which leaves the request field
            // at its default.
            if (StringUtils.isNotEmpty(esn)) {
                heartbeatRequest.setEsn(esn);
            }
            heartbeatRequest.setCheckLic(LicenseUtils.isCheckLicense());
        }
        return heartbeatRequest;
    }

    @Override
    protected Map<String, Object> buildDisConnectRequest() {
        Map<String, Object> request = new HashMap<>();
        request.put("workstationId", RPAConfiguration.getAgentId());
        return request;
    }
}
