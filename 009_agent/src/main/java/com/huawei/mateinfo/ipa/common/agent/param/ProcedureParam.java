/*
 * Parameter of a procedure that serializes its value for storage and keeps a readable type name in
 * step with its numeric type code. The value is turned into text by doSerialize: null becomes an
 * empty string, a SENSITIVE value is encrypted, and anything else passes through unchanged.
 * Setting the type also sets typeName, which is kept out of JSON.
 */
package com.huawei.mateinfo.ipa.common.agent.param;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.mateinfo.ipa.common.agent.param.format.ParamTypeJsonFormat;
import com.huawei.mateinfo.ipa.common.service.encrypt.EncryptUtils;

import java.util.Objects;

public class ProcedureParam extends BaseParamDto {

    @JsonIgnore
    private String typeName;

    private Long procedureId;

    @Override
    protected String doSerialize(String value) {
        if (Objects.isNull(value)) {
            return "";
        }

        // Encryption applies only when the current code resolves to SENSITIVE, so the type must be
        // set before the value is serialized.
        if (ParamType.getByType(getType()) == ParamType.SENSITIVE) {
            return EncryptUtils.getInstance().encrypt(value);
        }
        return value;
    }

    @Override
    @ParamTypeJsonFormat
    public Integer getType() {
        return super.getType();
    }

    @Override
    @ParamTypeJsonFormat
    public void setType(Integer type) {
        super.setType(type);
        // For a null or unknown code, getByType returns null and this line throws
        // NullPointerException.
        this.typeName = ParamType.getByType(type).getName();
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Long getProcedureId() {
        return procedureId;
    }

    public void setProcedureId(Long procedureId) {
        this.procedureId = procedureId;
    }
}
