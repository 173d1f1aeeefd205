/*
 * Passes global-setting get and update requests to the management side. Both public methods first
 * rebuild the caller's JSON through prepareRequest, which keeps only recognised fields and
 * converts the type name into its ParamType value. They then post the result to their own
 * management URL.
 */
package com.huawei.mateinfo.webservice.globalsetting;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.webservice.globalsetting.dto.GlobalSettingDto;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;

/**
 * GlobalSetting service implement
 *
 */
@WebService
public class GlobalSettingWebServiceImpl implements GlobalSettingWebService {
    /**
     * Builds the outgoing JSON from the request. "name" is always included, even when null, while
     * the other fields are added only under a condition. For example,
     * {"name":"a","type":"unknown","value":""} becomes {"name":"a"}, because an unrecognised type
     * and an empty value are both dropped.
     */
    private String prepareRequest(String requestMsg) {
        GlobalSettingDto globalSettingDto = JsonUtils.parseObject(requestMsg, GlobalSettingDto.class);

        String name = globalSettingDto.getName();
        String type = globalSettingDto.getType();
        String value = globalSettingDto.getValue();
        String procedureName = globalSettingDto.getProcedureName();
        String procedureVersion = globalSettingDto.getProcedureVersion();

        Map<String, Object> globalSetting = new HashMap<>();
        globalSetting.put("name", name);

        // A type is sent only when ParamType recognises its name, and it is then sent as the
        // mapped type value, not as the name the caller gave.
        if (StringUtils.isNotEmpty(type) && Objects.nonNull(ParamType.getByName(type))) {
            globalSetting.put("type", ParamType.getByName(type).getType());
        }

        if (StringUtils.isNotEmpty(value)) {
            globalSetting.put("value", value);
        }

        // The procedure name and version are sent only as a pair: if either one is empty, neither
        // is sent.
        if (!StringUtils.isEmpty(procedureName) && !StringUtils.isEmpty(procedureVersion)) {
            globalSetting.put("procedureName", procedureName);
            globalSetting.put("procedureVersion", procedureVersion);
        }

        return JsonUtils.toJsonString(globalSetting);
    }

    @Override
    public String getGlobalSetting(@WebParam(name = "requestMsg") String requestMsg) {
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.getGlobalSettingUrl(),
            prepareRequest(requestMsg));
    }

    @Override
    public String updateGlobalSetting(@WebParam(name = "requestMsg") String requestMsg) {
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.updateGlobalSettingUrl(),
            prepareRequest(requestMsg));
    }
}
