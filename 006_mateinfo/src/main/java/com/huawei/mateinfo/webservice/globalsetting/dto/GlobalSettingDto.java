package com.huawei.mateinfo.webservice.globalsetting.dto;

/**
 * A global setting as a procedure asks for it: its name, the ParamType name of its type, its
 * value, and optionally the procedure it is scoped to.
 */
public class GlobalSettingDto {
    private String name;

    /**
     * Must be a ParamType name, and value is text read according to that type.
     */
    private String type;

    private String value;

    /**
     * procedureName and procedureVersion scope the setting together; when both are null, the
     * setting is tied to no procedure.
     */
    private String procedureName;

    private String procedureVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getProcedureVersion() {
        return procedureVersion;
    }

    public void setProcedureVersion(String procedureVersion) {
        this.procedureVersion = procedureVersion;
    }
}
