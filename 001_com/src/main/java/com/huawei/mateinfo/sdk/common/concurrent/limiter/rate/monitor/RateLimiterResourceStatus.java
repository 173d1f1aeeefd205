/*
 * Per-resource status entry for a rate limiter that adds idle and queue size fields to the
 * counters inherited from ResourceStatus; collectLimiter never sets either field, so both stay
 * zero there.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.ResourceStatus;

public class RateLimiterResourceStatus extends ResourceStatus {
    private int idleSize;
    private long queueSize;

    public int getIdleSize() {
        return idleSize;
    }

    public void setIdleSize(int idleSize) {
        this.idleSize = idleSize;
    }

    public long getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(long queueSize) {
        this.queueSize = queueSize;
    }
}
