package com.huawei.mateinfo.ipa.common.agent.dto;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * Agent请求实体类
*/
public class ClientRequestDto<T> {
    /**
     * 任务id
     */
    @Range(min = 1L, max = 2147483647L)
    private Long taskId;

    /**
     * 任务名称
     */
    @Length(min = 1, max = 32)
    @Pattern(regexp = AgentConstants.DEFAULT_SEARCH_NAME_PATTERN, message = "error.query.invalid.nameFormat")
    private String jobName;

    /**
     * 任务id
     */
    @Range(min = 1L, max = 2147483647L)
    private Long jobId;

    /**
     * 客户端uuid
     */
    @Pattern(regexp = AgentConstants.UUID_PATTERN, message = "error.invalid.uuidFormat")
    private String clientId;

    /**
     * 客户端类型
     */
    @Pattern(regexp = AgentConstants.CLIENT_TYPE_PATTERN, message = "error.invalid.clientType")
    private String clientType;

    /**
     * 客户端名称
     */
    @Pattern(regexp = AgentConstants.DEFAULT_SEARCH_NAME_PATTERN, message = "error.query.invalid.nameFormat")
    private String clientName;

    /**
     * 流程id
     */
    @Range(min = 1L, max = 2147483647L)
    private Long procedureId;

    /**
     * 流程名称
     */
    @Length(min = 1, max = 32)
    @Pattern(regexp = AgentConstants.DEFAULT_SEARCH_NAME_PATTERN, message = "error.query.invalid.nameFormat")
    private String procedureName;

    /**
     * 流程版本
     */
    @Length(max = 16, min = 5)
    @Pattern(regexp = AgentConstants.DEFAULT_VERSION_PATTERN, message = "error.invalid.versionFormat")
    private String procedureVersion;

    /**
     * 自定义参数
     */
    @Valid
    private T customValue;

    /**
     * 流程名称getter
     * @return 流程名称
     */
    public String getProcedureName() {
        return procedureName;
    }

    /**
     * 流程名称setter
     * @param procedureName 流程名称
     */
    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    /**
     * 流程版本getter
     * @return 流程版本
     */
    public String getProcedureVersion() {
        return procedureVersion;
    }

    /**
     * 流程版本setter
     * @param procedureVersion 流程版本
     */
    public void setProcedureVersion(String procedureVersion) {
        this.procedureVersion = procedureVersion;
    }

    /**
     * 流程id getter
     * @return  流程id
     */
    public Long getProcedureId() {
        return procedureId;
    }

    /**
     * 任务id setter
     * @param jobId 任务id
     */
    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    /**
     * 任务id getter
     * @return 任务id
     */
    public Long getJobId() {
        return jobId;
    }

    /**
     * 任务id getter
     * @return 任务id
     */
    public Long getTaskId() {
        return taskId;
    }

    /**
     * 流程id setter
     * @param procedureId 流程id
     */
    public void setProcedureId(Long procedureId) {
        this.procedureId = procedureId;
    }

    /**
     * 任务id setter
     * @param taskId 任务id
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * 客户端id getter
     * @return 客户端id
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 客户端id setter
     * @param clientId 客户端id
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 客户端名称 getter
     * @return 客户端名称
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * 客户端名称setter
     * @param clientName 客户端名称
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * 自定义参数 getter
     * @return 自定义参数
     */
    public T getCustomValue() {
        return customValue;
    }

    /**
     * 自定义参数 setter
     * @param customValue 自定义参数
     */
    public void setCustomValue(T customValue) {
        this.customValue = customValue;
    }

    /**
     * 任务名称 getter
     * @return 任务名称
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * 任务名称 setter
     * @param jobName 任务名称
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * 客户端类型 getter
     * @return 客户端类型
     */
    public String getClientType() {
        return clientType;
    }

    /**
     * 客户端类型 setter
     * @param clientType 客户端类型
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
