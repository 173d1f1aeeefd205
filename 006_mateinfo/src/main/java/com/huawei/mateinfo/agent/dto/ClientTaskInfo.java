package com.huawei.mateinfo.agent.dto;

/**
 * The identity of a task handed to this client: the task id, the job it belongs to, the job type
 * and the workstation that runs it. Subclasses add what their executors need.
 */
public class ClientTaskInfo {
    /**
     * 任务ID
     */
    private String id;

    /**
     * 作业ID
     */
    private String jobId;

    /**
     * 作业名称
     */
    private String jobName;

    /**
     * 任务类型, one of the JobType values
     */
    private Integer type;

    /**
     * 执行任务的工作站ID
     */
    private String workstationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * This is null until setType is called. Unboxing it to int before then throws
     * NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    /**
     * This takes a primitive int, so once a type is set it cannot be reset to null through this
     * setter.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public void setWorkstationId(String workstationId) {
        this.workstationId = workstationId;
    }
}
