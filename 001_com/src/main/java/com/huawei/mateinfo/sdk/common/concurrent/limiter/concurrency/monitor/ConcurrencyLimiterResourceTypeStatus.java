/*
 * Holds the type-level snapshot for one concurrency limiter: its resource type, its policy, a
 * per-resource status map keyed by resource name and the summed waiting-queue size, on top of the
 * common totals. The map starts empty and the monitor utility fills it in place through its
 * getter. The limiter type defaults to a fixed label unless a caller overrides it.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimitPolicy;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.ResourceTypeStatus;

import java.util.HashMap;
import java.util.Map;

public class ConcurrencyLimiterResourceTypeStatus extends ResourceTypeStatus {
    /**
     * 限流资源类型标识
     */
    private String resourceType;

    /**
     * 限流器类型
     */
    private String limiterType = "ConcurrencyLimiter";

    /**
     * 限流策略
     */
    private ConcurrencyLimitPolicy limitPolicy;

    /**
     * 所有资源的状态信息集合
     */
    private Map<String, ConcurrencyLimiterResourceStatus> resourceStatusMap = new HashMap<>();

    /**
     * 待处理请求队列的大小
     */
    private long waitingQueueSize;

    /**
     * This value is the sum of the per-resource waiting-queue sizes, so it is approximate in the
     * same way they are.
     */
    public long getWaitingQueueSize() {
        return waitingQueueSize;
    }

    public void setWaitingQueueSize(long waitingQueueSize) {
        this.waitingQueueSize = waitingQueueSize;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public ConcurrencyLimitPolicy getLimitPolicy() {
        return limitPolicy;
    }

    public void setLimitPolicy(ConcurrencyLimitPolicy limitPolicy) {
        this.limitPolicy = limitPolicy;
    }

    /**
     * Returns the live map itself, and callers add entries to it directly.
     */
    public Map<String, ConcurrencyLimiterResourceStatus> getResourceStatusMap() {
        return resourceStatusMap;
    }

    /**
     * Replacing the map drops any entries already added through the getter.
     */
    public void setResourceStatusMap(Map<String, ConcurrencyLimiterResourceStatus> resourceStatusMap) {
        this.resourceStatusMap = resourceStatusMap;
    }

    public String getLimiterType() {
        return limiterType;
    }

    public void setLimiterType(String limiterType) {
        this.limiterType = limiterType;
    }
}
