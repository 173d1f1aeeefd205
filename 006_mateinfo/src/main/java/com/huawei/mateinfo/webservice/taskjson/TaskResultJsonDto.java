package com.huawei.mateinfo.webservice.taskjson;

/**
 * The custom result a robot reports for a running task: the task's uid and the robot's output
 * JSON.
 */
public class TaskResultJsonDto {
    private String taskUid;

    /**
     * Kept as a JSON string; it is not parsed here, so its content passes through unchanged.
     */
    private String robotOutput;

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public String getRobotOutput() {
        return robotOutput;
    }

    public void setRobotOutput(String robotOutput) {
        this.robotOutput = robotOutput;
    }
}
