/*
 * Runs the task that reports this machine's ESN to the server. A single shared instance calls
 * EsnUtils.pushEsn and checks the JSON reply. Any failure is raised as an AgentRuntimeException
 * instead of being returned as a result.
 */
package com.huawei.mateinfo.agent.service.task.esn;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.common.EsnUtils;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESN推送
 *
 */
public class EsnTaskExecutor extends CommonTaskExecutor {
    // 日志
    private static final Logger LOGGER = LoggerFactory.getLogger(EsnTaskExecutor.class);

    /**
     * Created eagerly with the class; the private constructor keeps this the only instance.
     */
    private static EsnTaskExecutor INSTANCE = new EsnTaskExecutor();

    public static EsnTaskExecutor getInstance() {
        return INSTANCE;
    }

    private EsnTaskExecutor() {

    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        String response = EsnUtils.pushEsn();
        // A reply that cannot be parsed as JSON yields a null map, which is reported as a failed
        // ESN run.
        Map<String, Object> responseMap = JsonUtils.parseToMap(response);
        if (responseMap == null) {
            throw new AgentRuntimeException("Failed to run esn.exe to get esn.");
        }
        // Only a Boolean true passes, so a text "true" or a missing success key counts as failure
        // and raises the server's message.
        if (!Boolean.TRUE.equals(responseMap.get("success"))) {
            throw new AgentRuntimeException(responseMap.get("message").toString());
        }
        // Reached only when both checks pass; every failure has already thrown.
        taskResult.setResult("success");
        LOGGER.info("Send esn to server successfully.");
        return taskResult;
    }
}
