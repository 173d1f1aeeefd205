package com.huawei.mateinfo.agent.service.httpclient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.service.ResponseMessage;

/**
 * 响应为字符串
 *
 */
public class ResponseMessageString extends TypeReference<ResponseMessage<String>> {

}
