package com.huawei.mateinfo.ipa.common.agent.param;

import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.service.encrypt.EncryptUtils;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Procedure parameter whose serialization gives the plain value: a SENSITIVE value is decrypted.
 * For a CREDENTIAL value, the JSON is parsed, its password is decrypted, and the JSON is written
 * back. Blank values and all other types pass through unchanged.
 */
public class TaskPullParam extends ProcedureParam {

    @Override
    protected String doSerialize(String value) {
        if (getTypeEnum() == ParamType.SENSITIVE && StringUtils.isNotBlank(value)) {
            return EncryptUtils.getInstance().decrypt(value);
        }
        if (getTypeEnum() == ParamType.CREDENTIAL && StringUtils.isNotBlank(value)) {
            // Only the password is decrypted; the other credential fields go back unchanged in the
            // rewritten JSON, and a blank password is left as it is.
            ParamCredentialValue credentialValue = JsonUtils.parseObject(value, ParamCredentialValue.class);

            // 密码解密
            String credentialPassword = credentialValue.getPassword();
            if (StringUtils.isNotBlank(credentialPassword)) {
                credentialValue.setPassword(EncryptUtils.getInstance().decrypt(credentialPassword));
            }
            return JsonUtils.toString(credentialValue);
        }
        return value;
    }
}
