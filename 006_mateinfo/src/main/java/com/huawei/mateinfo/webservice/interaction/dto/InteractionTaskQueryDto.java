/*
 * Holds the query parameters that queryInteractionTask parses from the caller's JSON. taskUid
 * locates the procedure folder and keys the stored context. uid and queryReturnRet are copied into
 * that context.
 */
package com.huawei.mateinfo.webservice.interaction.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 查询交互任务参数Dto
 */
public class InteractionTaskQueryDto {
    private String uid;

    private String taskUid;

    /**
     * Pins the JSON key to "isPauseTask"; the isPauseTask()/setPauseTask accessors alone would map
     * to "pauseTask".
     */
    @JsonProperty("isPauseTask")
    private boolean isPauseTask;

    private String procedureContext;

    private String queryReturnRet;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public boolean isPauseTask() {
        return isPauseTask;
    }

    public void setPauseTask(boolean pauseTask) {
        isPauseTask = pauseTask;
    }

    public String getProcedureContext() {
        return procedureContext;
    }

    public void setProcedureContext(String procedureContext) {
        this.procedureContext = procedureContext;
    }

    public String getQueryReturnRet() {
        return queryReturnRet;
    }

    public void setQueryReturnRet(String queryReturnRet) {
        this.queryReturnRet = queryReturnRet;
    }
}
