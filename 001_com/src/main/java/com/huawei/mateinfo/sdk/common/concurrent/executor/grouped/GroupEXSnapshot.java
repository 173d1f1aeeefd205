package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

/**
 * 类功能描述: common part of the grouped executor and group snapshots
 */
public class GroupEXSnapshot {
    /** whether the executor or group still accepts tasks */
    private boolean running;
    /** group parallelism */
    private int groupPoolSize;
    /** completed task count */
    private long completedTaskCount;
    /** task count */
    private long taskCount;

    /**
     * Plain fields with no synchronization: a snapshot is filled once and then read. It holds the
     * values copied in when it was filled and does not follow the executor afterwards.
     */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getGroupPoolSize() {
        return groupPoolSize;
    }

    public void setGroupPoolSize(int groupPoolSize) {
        this.groupPoolSize = groupPoolSize;
    }

    public long getCompletedTaskCount() {
        return completedTaskCount;
    }

    public void setCompletedTaskCount(long completedTaskCount) {
        this.completedTaskCount = completedTaskCount;
    }

    public long getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(long taskCount) {
        this.taskCount = taskCount;
    }
}
