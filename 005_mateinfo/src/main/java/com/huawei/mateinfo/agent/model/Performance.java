package com.huawei.mateinfo.agent.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One sample of the workstation's load sent with the heartbeat (bytes, percent, epoch
 * milliseconds).
 */
@Getter
@Setter
public class Performance {
    private String workstationId;

    private int cpuOccupancy;

    private long usedMemory;

    private long freeMemory;

    private long usedDisk;

    private long freeDisk;

    private Long selectTime;
}
