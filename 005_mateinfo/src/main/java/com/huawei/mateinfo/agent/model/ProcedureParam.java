package com.huawei.mateinfo.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.agent.param.format.ParamTypeJsonFormat;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A parameter of a procedure. Stored per procedure and parameter set (TaskType); read from the
 * package's Input/parameters.json, from the management center and from task JSON, where the type
 * goes by its name ("string", "sensitive", ...). The storage fields stay out of JSON.
 */
@Getter
@Setter
@Entity
@Table(name = "t_procedure_param")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcedureParam {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @JsonIgnore
    private Long id;

    @JsonIgnore
    private Long procedureId;

    @JsonIgnore
    private Long scheduledId;

    @JsonIgnore
    private Integer taskType;

    @JsonIgnore
    private Long createTime;

    private String name;

    private Integer type;

    @Column(name = "param_value", length = 1048576)
    private String value;

    @Column(length = 4096)
    private String description;

    @ParamTypeJsonFormat
    public Integer getType() {
        return type;
    }

    @ParamTypeJsonFormat
    public void setType(Integer type) {
        this.type = type;
    }

    @JsonIgnore
    @Transient
    public ParamType getTypeEnum() {
        return ParamType.getByType(type);
    }

    /**
     * The type's name, as the parameter table shows it.
     *
     * @return type name, or null for an unknown type
     */
    @JsonIgnore
    @Transient
    public String getTypeName() {
        ParamType paramType = getTypeEnum();
        return paramType == null ? null : paramType.getName();
    }
}
