/*
 * Holds the monitoring snapshot of one rate-limited resource type: its name, limiter kind, limit
 * policy and one status entry per resource name, on top of the totals inherited from
 * ResourceTypeStatus.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.ResourceTypeStatus;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.RateLimitPolicy;

import java.util.HashMap;
import java.util.Map;

public class RateLimiterResourceTypeStatus extends ResourceTypeStatus {
    private String resourceType;
    /**
     * Defaults to "RateLimiter", so snapshots name their limiter kind without a setter call.
     */
    private String limiterType = "RateLimiter";
    private RateLimitPolicy limitPolicy;
    /**
     * Created eagerly because collectLimiter puts entries into the map returned by the getter; the
     * setter swaps in a different map reference.
     */
    private Map<String, RateLimiterResourceStatus> resourceStatusMap = new HashMap<>();

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public RateLimitPolicy getLimitPolicy() {
        return limitPolicy;
    }

    public void setLimitPolicy(RateLimitPolicy limitPolicy) {
        this.limitPolicy = limitPolicy;
    }

    public Map<String, RateLimiterResourceStatus> getResourceStatusMap() {
        return resourceStatusMap;
    }

    public void setResourceStatusMap(Map<String, RateLimiterResourceStatus> resourceStatusMap) {
        this.resourceStatusMap = resourceStatusMap;
    }

    public String getLimiterType() {
        return limiterType;
    }

    public void setLimiterType(String limiterType) {
        this.limiterType = limiterType;
    }
}
