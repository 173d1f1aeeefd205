/*
 * Holds plain, unsynchronized counters and flags for a single resource, with getters and setters
 * for serialization. It performs no checks or calculations, so each field holds exactly what the
 * caller last set.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor;

/**
 *
 * 资源统计信息
 *
 */
public class ResourceStatus {
    private long totalCount;
    private long passCount;
    private long failedCount;
    /**
     * passRate is a long, so a fractional rate must be rounded or scaled by the caller before it
     * is set.
     */
    private long passRate;
    private boolean failFast;
    private int blockedTimes;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getPassCount() {
        return passCount;
    }

    public void setPassCount(long passCount) {
        this.passCount = passCount;
    }

    public long getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }

    public long getPassRate() {
        return passRate;
    }

    public void setPassRate(long passRate) {
        this.passRate = passRate;
    }

    public boolean isFailFast() {
        return failFast;
    }

    public void setFailFast(boolean failFast) {
        this.failFast = failFast;
    }

    public int getBlockedTimes() {
        return blockedTimes;
    }

    public void setBlockedTimes(int blockedTimes) {
        this.blockedTimes = blockedTimes;
    }
}
