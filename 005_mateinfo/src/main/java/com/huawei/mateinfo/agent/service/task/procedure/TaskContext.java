/*
 * Per-task execution state shared while a procedure runs: the task info, its result object, the
 * procedure folder, a stopped flag and an output handler built from the task info. The constructor
 * stamps id, job name, job id, type and uid from the task onto the given result, so the result is
 * identified from the start. setResultJson stores the robot's raw JSON as the custom result. Only
 * the task info and result references are volatile.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;

/**
 * 任务执行上下文
 */
public class TaskContext {
    private volatile TaskInfo taskInfo;
    private volatile TaskExcResult taskExcResult;
    private String procedureDir;
    private boolean isStopped;
    private ProcedureOutputHandler procedureOutputHandler;

    /**
     * Package-private, so contexts are created from this package. Each context gets its own output
     * handler, and the constructor overwrites the identity fields of the result that is passed in.
     */
    TaskContext(TaskInfo taskInfo, TaskExcResult taskExcResult) {
        this.taskInfo = taskInfo;
        this.taskExcResult = taskExcResult;
        this.procedureOutputHandler = new ProcedureOutputHandler(taskInfo);
        initTaskExeResult(taskInfo);
    }

    private void initTaskExeResult(TaskInfo taskInfo) {
        this.taskExcResult.setId(taskInfo.getId());
        this.taskExcResult.setJobName(taskInfo.getJobName());
        this.taskExcResult.setJobId(taskInfo.getJobId());
        this.taskExcResult.setType(taskInfo.getType());
        this.taskExcResult.setUid(taskInfo.getUid());
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public TaskExcResult getTaskExcResult() {
        return taskExcResult;
    }

    /**
     * Stores the string unchanged as the result's custom result.
     */
    public void setResultJson(String resultJson) {
        taskExcResult.setCustomResult(resultJson);
    }

    public String getProcedureDir() {
        return procedureDir;
    }

    public void setProcedureDir(String procedureDir) {
        this.procedureDir = procedureDir;
    }

    public boolean isStopped() {
        return isStopped;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public ProcedureOutputHandler getProcedureOutputHandler() {
        return procedureOutputHandler;
    }

    public void setProcedureOutputHandler(ProcedureOutputHandler procedureOutputHandler) {
        this.procedureOutputHandler = procedureOutputHandler;
    }
}
