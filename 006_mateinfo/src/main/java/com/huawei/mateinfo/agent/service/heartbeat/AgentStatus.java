package com.huawei.mateinfo.agent.service.heartbeat;

/**
 * The connection state kept in the status file: online or offline, and the time of the last
 * heartbeat that reached the server, in epoch milliseconds.
 */
public class AgentStatus {
    /**
     * Text such as "online", which the heartbeat test reads back from the file.
     */
    private String status;

    /**
     * Boxed, so a status without a heartbeat time reads as null rather than 0.
     */
    private Long lastHeartbeatTime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    public void setLastHeartbeatTime(Long lastHeartbeatTime) {
        this.lastHeartbeatTime = lastHeartbeatTime;
    }
}
