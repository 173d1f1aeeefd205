/*
 * Pairs one resource name's Guava token bucket with the pass and failed counters inherited from
 * LimiterResourceContext, which RateLimiter updates after each acquire attempt.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.context;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterResourceContext;

/**
 *
 * RateLimiterResourceContext
 *
 */
public class RateLimiterResourceContext extends LimiterResourceContext{

    /**
     * RateLimiter
     */
    private com.google.common.util.concurrent.RateLimiter limiter;

    /**
     * 获取
     *
     * @return limiter
     */
    public com.google.common.util.concurrent.RateLimiter getLimiter() {
        return limiter;
    }

    /**
     * 设置
     *
     * @param limiter
     */
    public void setLimiter(com.google.common.util.concurrent.RateLimiter limiter) {
        // Set once by RateLimiter.getResContext while the context is being created, before the
        // context becomes visible in the map.
        this.limiter = limiter;
    }
}
