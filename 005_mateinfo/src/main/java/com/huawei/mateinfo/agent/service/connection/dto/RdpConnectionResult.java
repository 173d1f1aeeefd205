/*
 * Carries the outcome of one RDP connection attempt as plain mutable fields, written through
 * setters and read back through getters. setTaskResultMessage is the bulk path: it copies the
 * message and the i18n key out of a TaskResultMessage in one call. Connection id, type, status,
 * process id and time must each be set separately.
 */
package com.huawei.mateinfo.agent.service.connection.dto;

import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;

/**
 * rdp connection Result
 */
public class RdpConnectionResult {
    private Long connectionId;
    private Integer type;
    private Integer status;
    private Integer rdpProcessId;
    private String resultMsg;
    private String i18nKey;
    private Long time;

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getRdpProcessId() {
        return rdpProcessId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getConnectionId() {
        return connectionId;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public Long getTime() {
        return time;
    }

    public void setConnectionId(Long connectionId) {
        this.connectionId = connectionId;
    }

    public Integer getType() {
        return type;
    }

    public void setRdpProcessId(Integer rdpProcessId) {
        this.rdpProcessId = rdpProcessId;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * Overwrites both resultMsg and i18nKey from the task, null values included; a null task
     * throws NullPointerException before either field changes.
     */
    public void setTaskResultMessage(TaskResultMessage task) {
        resultMsg = task.getMessage();
        i18nKey = task.getI18nKey();
    }
}
