/*
 * Answers a SOAP query for whether the client holds a global license. It reads the flag from the
 * ClientStatusManager singleton and pairs it with an encrypted copy of the caller's session id.
 * Both go into a map that is wrapped in a WebServiceResultDto and returned as a JSON string.
 */
package com.huawei.mateinfo.webservice.controller;

import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.common.PasswordUtil;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.webservice.dto.WebServiceResultDto;

import java.util.HashMap;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 * GlobalLicenseController
 */
@WebService
@Controller
public class GlobalLicenseController {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalLicenseController.class);

    /**
     * Query global license status
     * 
     * @param sessionId
     * @return global license status
     */
    public String query(@WebParam(name = "sessionId") String sessionId) {
        // The result map has two keys: "licStatus", a Boolean, and "encryptSessionId", a String.
        HashMap<String, Object> queryResult = new HashMap<>();

        boolean isLicensed = ClientStatusManager.getInstance().hasGlobalLicense();
        queryResult.put("licStatus", isLicensed);
        // The session id is returned only in encrypted form, so the caller gets its own id back
        // without it appearing in plain text.
        queryResult.put("encryptSessionId", PasswordUtil.encrypt(sessionId));

        WebServiceResultDto<HashMap<String, Object>> webServiceResultDto = new WebServiceResultDto<>();
        webServiceResultDto.setResult(queryResult);

        LOGGER.info("Return global license status: " + isLicensed);
        // The DTO is serialized with the result map nested under its result property.
        return JSONObject.fromObject(webServiceResultDto).toString();
    }

}
