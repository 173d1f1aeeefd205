package com.huawei.mateinfo.ipa.common.agent.param;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A procedure parameter: name, type code ({@link ParamType}) and value. In JSON the value is
 * written through {@link #doSerialize(String)}, so a subclass decides how it leaves the agent
 * (e.g. encrypted, emptied or decrypted); reading JSON stores the value as given.
 */
public class BaseParamDto {
    private String name;

    private Integer type;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * @return the type, or null when the code is unknown
     */
    @JsonIgnore
    public ParamType getTypeEnum() {
        return ParamType.getByType(type);
    }

    /**
     * Ignored here and named "value" on setValue and getSerializedValue: JSON is read through the
     * setter and written through doSerialize.
     */
    @JsonIgnore
    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("value")
    String getSerializedValue() {
        return doSerialize(value);
    }

    /**
     * Value as written to JSON; the stored value unchanged by default.
     *
     * @param value stored value
     * @return value to write
     */
    protected String doSerialize(String value) {
        // A subclass overrides this to change only the JSON output; getValue keeps returning the
        // stored value.
        return value;
    }
}
