package com.huawei.mateinfo.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Content of a procedure's Input/parameters.json.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcedureParams {
    private List<ProcedureParam> arguments;
}
