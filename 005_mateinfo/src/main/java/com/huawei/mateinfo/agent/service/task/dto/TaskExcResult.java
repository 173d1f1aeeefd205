/*
 * Holds the outcome of one task run: the task's identity, a result string, messages, and the paths
 * of uploaded result and recording files. The two-argument constructor copies the identity fields
 * from a TaskInfo, starts the result at "failed", and takes the message text and i18n key from a
 * TaskResultMessage. Callers then set "success" or the other fields once the run finishes. The
 * reason and log backup path are kept out of Jackson output, and asyncOutputUpload starts as true.
 */
package com.huawei.mateinfo.agent.service.task.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;

/**
 * 服务器任务执行类
 *
 */
public final class TaskExcResult {
    /**
     * 当前组织空间ID
     **/
    private String uid;
    /**
     * 任务ID
     **/
    private String id;

    /**
     * 作业名
     **/
    private String jobName;

    /**
     * 作业ID
     **/
    private String jobId;

    /**
     * 结果
     **/
    private String result;

    /**
     * 结果消息
     **/
    private String resultMsg;

    /**
     * 结果i18n
     **/
    private String i18nKey;

    /**
     * 作业执行结果文件的上传路径
     */
    private String resultFile;

    /**
     * 录屏文件路径文件的上传路径
     **/
    private String recordFile;


    /**
     * 录屏结果消息
     **/
    private String recordMsg;


    /**
     * 任务类型
     **/
    private Integer type;

    /**
     * 任务失败原因
     */
    private String reason;

    /**
     * 执行流程返回的上下文
     */
    private String procedureContext;

    /**
     * 日志回传地址
     */
    private String logBackUpPath;

    /**
     * 执行流程返回的输出文件是否异步上传
     */
    private boolean asyncOutputUpload = true;

    // 自定义返回结果
    private String customResult;

    // 正在执行的任务数
    private int runningTaskNum;

    public TaskExcResult() {
    }

    /**
     * Both arguments must be non-null: the task's getters and setTaskResultMessage dereference
     * them directly.
     */
    public TaskExcResult(TaskInfo task, TaskResultMessage taskResultMessage) {
        // Starting at "failed" means a run that never sets the result reports failure.
        this.result = "failed";
        this.id = task.getId();
        this.jobName = task.getJobName();
        this.jobId = task.getJobId();
        this.type = task.getType();
        this.uid = task.getUid();
        // Runs last so only resultMsg and i18nKey come from the message; the identity fields come
        // from the task.
        setTaskResultMessage(taskResultMessage);
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * With Jackson, ignoring the getter keeps reason out of the JSON written for this result.
     */
    @JsonIgnore
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProcedureContext() {
        return procedureContext;
    }

    public void setProcedureContext(String procedureContext) {
        this.procedureContext = procedureContext;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getResultFile() {
        return resultFile;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public String getRecordMsg() {
        return recordMsg;
    }

    /**
     * Stores only the message's i18n key, not its text, in recordMsg, the same field the String
     * overload writes.
     */
    public void setRecordMsg(TaskResultMessage recordResult) {
        this.recordMsg = recordResult.getI18nKey();
    }

    /**
     * Like reason, the log backup path is held locally and is not written by Jackson.
     */
    @JsonIgnore
    public String getLogBackUpPath() {
        return logBackUpPath;
    }

    public void setLogBackUpPath(String logBackUpPath) {
        this.logBackUpPath = logBackUpPath;
    }

    public boolean isAsyncOutputUpload() {
        return asyncOutputUpload;
    }

    public void setAsyncOutputUpload(boolean asyncOutputUpload) {
        this.asyncOutputUpload = asyncOutputUpload;
    }

    public void setRecordMsg(String recordMsg) {
        this.recordMsg = recordMsg;
    }
    public String getCustomResult() {
        return customResult;
    }

    public void setCustomResult(String customResult) {
        this.customResult = customResult;
    }

    public int getRunningTaskNum() {
        return runningTaskNum;
    }

    public void setRunningTaskNum(int runningTaskNum) {
        this.runningTaskNum = runningTaskNum;
    }

    /**
     * Overwrites both resultMsg and i18nKey, replacing any values set earlier; a null argument
     * throws NullPointerException.
     */
    public void setTaskResultMessage(TaskResultMessage task) {
        this.resultMsg = task.getMessage();
        this.i18nKey = task.getI18nKey();
    }
}
