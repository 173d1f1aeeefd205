package com.huawei.mateinfo.ipa.common.agent.param;

import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import org.springframework.beans.BeanUtils;

/**
 * Parameter copied from a ProcedureParam whose serialization strips secrets. A SENSITIVE value
 * becomes empty, and a CREDENTIAL value keeps its JSON fields except the password, which is
 * emptied.
 */
public class TaskSaveParam extends BaseParamDto {

    public TaskSaveParam() {
    }

    public TaskSaveParam(ProcedureParam procedureParam) {
        // Spring BeanUtils copies each readable property of the source onto a writable property of
        // the same name here.
        BeanUtils.copyProperties(procedureParam, this);
    }


    @Override
    protected String doSerialize(String value) {
        if (getTypeEnum() == ParamType.SENSITIVE) {
            return "";
        }
        if (getTypeEnum() == ParamType.CREDENTIAL) {
            // Unlike TaskPullParam, there is no blank check before parsing, so an empty credential
            // value is handed straight to the JSON parser.
            ParamCredentialValue credentialValue = JsonUtils.parseObject(value, ParamCredentialValue.class);
            credentialValue.setPassword("");
            value = JsonUtils.toString(credentialValue);
        }
        return value;
    }

}
