/*
 * Heartbeat payload for a workstation agent: it adds the agent's id, local agent and robot
 * versions, collected performance samples and running task count to the base HeartbeatRequest
 * fields.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.huawei.mateinfo.agent.model.Performance;

import java.util.List;

/**
 * Agent heartbeat request
 */

public class AgentHeartbeatReq extends HeartbeatRequest {
    private String workstationId;
    private String localAgentVersion;
    private String localRobotVersion;
    /**
     * WorkstationHeartbeatRunner fills this with the samples drained from its queue; an empty list
     * means no samples arrived since the last heartbeat.
     */
    private List<Performance> performance;
    /**
     * Primitive int, so it reads 0 when the setter is never called, as in connector heartbeats.
     */
    private int runningTaskNum;

    public List<Performance> getPerformance() {
        return performance;
    }

    public void setPerformance(List<Performance> performance) {
        this.performance = performance;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public void setWorkstationId(String workstationId) {
        this.workstationId = workstationId;
    }

    public String getLocalAgentVersion() {
        return localAgentVersion;
    }

    public void setLocalAgentVersion(String localAgentVersion) {
        this.localAgentVersion = localAgentVersion;
    }

    public String getLocalRobotVersion() {
        return localRobotVersion;
    }

    public void setLocalRobotVersion(String localRobotVersion) {
        this.localRobotVersion = localRobotVersion;
    }

    public int getRunningTaskNum() {
        return runningTaskNum;
    }

    public void setRunningTaskNum(int runningTaskNum) {
        this.runningTaskNum = runningTaskNum;
    }
}
