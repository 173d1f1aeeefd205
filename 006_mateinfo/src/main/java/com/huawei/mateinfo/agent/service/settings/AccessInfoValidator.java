/*
 * Checks machine-login credentials before use, throwing an AgentRuntimeException whose message is
 * an i18n key at the first rule broken. A caller may let two empty values fall back to the stored,
 * decrypted machine credentials.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;

import org.apache.commons.lang3.StringUtils;

public class AccessInfoValidator {
    /**
     * Returns true or throws, never false. Both emptiness checks run before either length check,
     * so an empty access ID paired with a 200-character key reports accessId.notEmpty. A length of
     * 128 passes and 129 fails.
     */
    public static boolean validateConnInfo(String accessId, String secretKey) {
        if (StringUtils.isEmpty(accessId)) {
            throw new AgentRuntimeException("connection.message.accessId.notEmpty");
        }
        if (StringUtils.isEmpty(secretKey)) {
            throw new AgentRuntimeException("connection.message.secretKey.notEmpty");
        }
        if (accessId.length() > 128) {
            throw new AgentRuntimeException("connection.message.accessId.exceedLength");
        }
        if (secretKey.length() > 128) {
            throw new AgentRuntimeException("connection.message.secretKey.exceedLength");
        }
        return true;
    }

    /**
     * 校验机机登录信息
     *
     * @param accessId  accessId
     * @param secretKey secretKey
     * @param readFileIfEmpty readFileIfEmpty
     * @return validate result
     */
    public static boolean validateConnInfo(final String accessId, final String secretKey, final boolean readFileIfEmpty) {
        String newAccessId = accessId;
        String newSecretKey = secretKey;
        // The fallback happens only when both values are empty; a single empty value is passed on
        // unchanged and fails in the two-argument check.
        if (readFileIfEmpty && StringUtils.isEmpty(accessId) && StringUtils.isEmpty(secretKey)) {
            newAccessId = RPAConfiguration.getDecryptString("rpa.management.machine.username");
            newSecretKey = RPAConfiguration.getDecryptString("rpa.management.machine.password");
        }
        return validateConnInfo(newAccessId, newSecretKey);
    }
}
