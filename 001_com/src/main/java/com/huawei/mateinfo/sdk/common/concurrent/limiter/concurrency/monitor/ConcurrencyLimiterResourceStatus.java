/*
 * Holds the per-resource status record for a concurrency limiter. It adds the semaphore's free
 * permit count and the number of threads queued on it to the common status fields, and the monitor
 * utility fills it in.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.ResourceStatus;

public class ConcurrencyLimiterResourceStatus extends ResourceStatus {
    /**
     * 当前空闲的许可数
     */
    private long idlePoolSize;

    /**
     * 处于阻塞状态的队列大小
     */
    private long waitingQueueSize;

    public long getIdlePoolSize() {
        return idlePoolSize;
    }

    public void setIdlePoolSize(long idlePoolSize) {
        this.idlePoolSize = idlePoolSize;
    }

    public long getWaitingQueueSize() {
        return waitingQueueSize;
    }

    public void setWaitingQueueSize(long waitingQueueSize) {
        this.waitingQueueSize = waitingQueueSize;
    }
}
