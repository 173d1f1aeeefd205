/*
 * Describes a task handed to the agent: its target agent and workflow, attachments, tenant,
 * timeout, procedure and its parameters, trigger type and concurrency flag. Identity fields such
 * as id, jobName, jobId, type and workstationId come from ClientTaskInfo. The extension info
 * arrives as a JSON string and is decoded through the StringToExtendInfo annotation. A static
 * factory builds a task for a locally started procedure. Helper methods build a cache key and
 * decide whether real-time logs are uploaded.
 */
package com.huawei.mateinfo.agent.service.task.dto;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.dto.ClientTaskInfo;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.ipa.common.agent.JobType;
import com.huawei.mateinfo.ipa.common.agent.RealTimeLog;
import com.huawei.mateinfo.ipa.common.agent.TaskTriggerType;
import com.huawei.mateinfo.ipa.common.agent.VersionManager;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;

/**
 * 任务信息
 */
public class TaskInfo extends ClientTaskInfo {

    /**
     * 运行的Agent
     **/
    private String targetAgent;

    /**
     * 运行的WorkFlow
     **/
    private String targetWorkflow;

    /**
     * 文件批次ID
     **/
    private String fileBatchId;

    /**
     * 任务附件ID
     */
    private String attachmentId;

    /**
     * 任务附件名称
     */
    private String attachmentName;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 执行超时时间
     */
    private Integer timeout;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 流程id
     */
    private Long procedureId;

    /**
     * 流程参数
     */
    private List<ProcedureParam> params;

    /**
     * 触发类型
     */
    private Integer triggerType;

    /**
     * 流程名称
     */
    private String procedureName;

    /**
     * 任务扩展信息
     */
    @StringToExtendInfo
    private TaskExtendInfo taskExtendInfo;

    /**
     * 流程执行的上下文
     */
    private String procedureContext;

    /**
     * 执行流程返回的输出文件是否异步上传
     */
    private boolean asyncOutputUpload;

    /**
     * 业务空间ID
     */
    private String uid;

    /**
     * 是否支持并发
     */
    private Integer supportConcurrency;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public TaskExtendInfo getTaskExtendInfo() {
        return taskExtendInfo;
    }

    public void setTaskExtendInfo(TaskExtendInfo taskExtendInfo) {
        this.taskExtendInfo = taskExtendInfo;
    }

    public List<ProcedureParam> getParams() {
        return params;
    }

    public void setParams(List<ProcedureParam> params) {
        this.params = params;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public Long getProcedureId() {
        return procedureId;
    }

    public void setProcedureId(Long procedureId) {
        this.procedureId = procedureId;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getFileBatchId() {
        return fileBatchId;
    }

    public void setFileBatchId(String fileBatchId) {
        this.fileBatchId = fileBatchId;
    }


    public String getTargetAgent() {
        return targetAgent;
    }

    public void setTargetAgent(String targetAgent) {
        this.targetAgent = targetAgent;
    }

    public String getTargetWorkflow() {
        return targetWorkflow;
    }

    public void setTargetWorkflow(String targetWorkflow) {
        this.targetWorkflow = targetWorkflow;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public boolean isAsyncOutputUpload() {
        return asyncOutputUpload;
    }

    public String getProcedureContext() {
        return procedureContext;
    }

    public void setProcedureContext(String procedureContext) {
        this.procedureContext = procedureContext;
    }

    public void setAsyncOutputUpload(boolean asyncOutputUpload) {
        this.asyncOutputUpload = asyncOutputUpload;
    }

    public Integer getSupportConcurrency() {
        return supportConcurrency;
    }

    public void setSupportConcurrency(Integer supportConcurrency) {
        this.supportConcurrency = supportConcurrency;
    }

    /**
     * Builds a procedure task from a local procedure record, stamped with this agent's ID and the
     * agent-trigger type.
     */
    public static TaskInfo createByLocalProcedure(LocalProcedure localProcedure) {
        TaskInfo task = new TaskInfo();
        // Spring copies every property whose name and type match between LocalProcedure and
        // TaskInfo. The explicit setters run afterwards, so they win over anything copied.
        BeanUtils.copyProperties(localProcedure, task);
        task.setType(JobType.PROCEDURE.getType());
        // Appending an empty string turns the job ID into its text form; a null value becomes the
        // text "null".
        task.setJobId(localProcedure.getJobId() + "");
        task.setProcedureId(localProcedure.getProcedureId());
        task.setProcedureName(localProcedure.getProcedureName());
        // The workstation is the agent that runs this code, read from RPAConfiguration.
        task.setWorkstationId(RPAConfiguration.getAgentId());
        task.setType(JobType.PROCEDURE.getType());
        task.setSupportConcurrency(localProcedure.getSupportConcurrency());
        // Marks the task as triggered by the agent rather than by the server.
        task.setTriggerType(TaskTriggerType.AGENT_TRIGGER.getType());
        return task;
    }

    /**
     * Builds a one-line summary for logs with identity, target, attachment, extension and
     * procedure-name fields. Params, tenant, uid, timeout, status and procedure context are left
     * out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TaskInfo{");
        sb.append("id='").append(getId()).append('\'');
        sb.append(", jobName='").append(getJobName()).append('\'');
        sb.append(", jobId='").append(getJobId()).append('\'');
        sb.append(", targetAgent='").append(targetAgent).append('\'');
        sb.append(", targetWorkflow='").append(targetWorkflow).append('\'');
        sb.append(", fileBatchId='").append(fileBatchId).append('\'');
        sb.append(", attachmentId='").append(attachmentId).append('\'');
        sb.append(", attachmentName='").append(attachmentName).append('\'');
        // The extension info is appended through its own toString, or as "null" when absent.
        sb.append(", taskExtendInfo='").append(taskExtendInfo).append('\'');
        sb.append(", procedureName='").append(procedureName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * 返回任务的缓存键：租户ID-作业名-任务ID
     *
     * @return 缓存键
     */
    public String getCacheKey() {
        // For example, tenant "t1", job name "daily" and id "42" give "t1-daily-42". A null part
        // is written as "null", so keys stay distinct but carry that text.
        return getTenantId() + "-" + getJobName() + "-" + getId();
    }

    /**
     * True only when extension info exists, its realTimeLog flag is set and equals RealTimeLog.ON,
     * and the robot version read from configuration supports real-time logs. The && chain stops at
     * the first false, so a missing extension or null flag returns false before any dereference.
     * In that case the version is never checked.
     */
    public boolean isUploadRealTimeLog() {
        return Objects.nonNull(getTaskExtendInfo()) && Objects.nonNull(getTaskExtendInfo().getRealTimeLog())
            && getTaskExtendInfo().getRealTimeLog().intValue() == RealTimeLog.ON.getStatus()
            && VersionManager.isRobotSupportRealTimeLog(RPAConfiguration.getRobotVersion());
    }
}
