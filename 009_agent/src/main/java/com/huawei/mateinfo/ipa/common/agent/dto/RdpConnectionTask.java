package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * A remote desktop connection task pulled from the management center: which host to open (or
 * close) a connection to, with which account, for which task.
 */
public class RdpConnectionTask {
    /**
     * Boxed, so absence stays null, whereas the int fields default to 0.
     */
    private Long connectionId;

    private String ip;

    /**
     * 0 when the task gives no port.
     */
    private int port;

    private String username;

    private String password;

    /**
     * Kind of task, see ConnectionTaskType.
     */
    private int type;

    private String taskId;

    private String taskName;

    /**
     * Process id of the local RDP client that serves the connection.
     */
    private int rdpProcessId;

    public Long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Long connectionId) {
        this.connectionId = connectionId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getRdpProcessId() {
        return rdpProcessId;
    }

    public void setRdpProcessId(int rdpProcessId) {
        this.rdpProcessId = rdpProcessId;
    }

    /**
     * For logs: leaves out the account.
     */
    @Override
    public String toString() {
        // A field added to the class shows up in logs only if added here too.
        return "RdpConnectionTask{connectionId=" + connectionId + ", ip=" + ip + ", port=" + port + ", type="
                + type + ", taskId=" + taskId + ", taskName=" + taskName + ", rdpProcessId=" + rdpProcessId + "}";
    }
}
