package com.huawei.mateinfo.webservice.common;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.spi.ClientInfoService;
import com.huawei.mateinfo.ipa.common.agent.dto.ClientRequestDto;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

/**
 * client请求生成
 */
public class ClientRequestBuilder {

    /**
     * 构建Client请求
     *
     * @param jsonContent JSON格式的请求内容
     * @return Client请求JSON
     */
    public static String buildClientReqJson(String jsonContent) {
        // The parsed value has static type Object, so this calls the generic overload. Passing the
        // raw String would resolve back to this method and recurse.
        return buildClientReqJson(JsonUtils.parseObject(jsonContent, Object.class));
    }

    /**
     * 构建Client请求
     *
     * @param requestBody 请求内容
     * @param <T> 请求内容类型
     * @return Client请求JSON
     */
    public static <T> String buildClientReqJson(T requestBody) {
        ClientRequestDto<T> requestDto = buildClientReq(requestBody);
        return JsonUtils.toJsonString(requestDto);
    }

    /**
     * 构建Client请求
     * 注：信息使用从RPA agent中获取
     *
     * @param requestBody 请求内容
     * @param <T> 请求内容类型
     * @return Client请求
     */
    public static <T> ClientRequestDto<T> buildClientReq(T requestBody) {
        ClientRequestDto<T> requestDto = new ClientRequestDto<T>();
        requestDto.setClientId(RPAConfiguration.getAgentId());
        requestDto.setClientType(RPAConfiguration.getAgentType());
        requestDto.setClientName(RPAConfiguration.getAgentName());
        requestDto.setCustomValue(requestBody);
        // run time info
        ClientInfoService.getInstance().setRuntimeInfo(requestDto);
        return requestDto;
    }

}
