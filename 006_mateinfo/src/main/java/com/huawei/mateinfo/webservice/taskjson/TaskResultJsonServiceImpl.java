/*
 * Parses a task result JSON message and, when it carries both a task uid and robot output, passes
 * that pair to the client info service before replying with a serialized response message.
 */
package com.huawei.mateinfo.webservice.taskjson;

import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.spi.ClientInfoService;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.springframework.util.StringUtils;

/**
 * Web service that receives task result JSON.
 */
@WebService
public class TaskResultJsonServiceImpl implements TaskResultJsonService {
    @Override
    public String sendResultJson(@WebParam(name = "requestMsg") final String requestMsg) {
        ResponseMessage<String> responseMessage = new ResponseMessage<>();
        // Success is always returned, whether or not a result was stored
        responseMessage.setSuccess(true);
        if (StringUtils.hasText(requestMsg)) {
            TaskResultJsonDto taskResultJsonDto = JsonUtils.parseObject(requestMsg, TaskResultJsonDto.class);
            // Both fields must contain non-whitespace text; a message missing either, or one that
            // parses to null, is dropped without any error reported.
            if (taskResultJsonDto != null && StringUtils.hasText(taskResultJsonDto.getTaskUid())
                && StringUtils.hasText(taskResultJsonDto.getRobotOutput())) {
                ClientInfoService.getInstance()
                    .setCustomResult(taskResultJsonDto.getTaskUid(), taskResultJsonDto.getRobotOutput());
            }
        }
        // No data is set on the response, so callers cannot tell whether a result was stored.
        return JsonUtils.toJsonString(responseMessage);
    }
}
