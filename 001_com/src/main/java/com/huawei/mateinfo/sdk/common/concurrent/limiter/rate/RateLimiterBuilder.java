/*
 * Collects a resource type, a rate and an optional warmup period into a fresh RateLimitPolicy.
 * build then passes them to the RateLimiter constructor, which validates and registers the
 * limiter.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestRateLimiter;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.time.Duration;

/**
 * RateLimiterBuilder
 *
 */
@CommonAPI
public class RateLimiterBuilder {

    private String resourceType;

    private RateLimitPolicy limitPolicy;

    /**
     * The policy's rate starts at 0, so build fails unless permitsPerSecond is given a positive
     * value.
     */
    public RateLimiterBuilder(String resourceType) {
        this.limitPolicy = new RateLimitPolicy();
        this.resourceType = resourceType;
    }

    public RateLimiterBuilder permitsPerSecond(double permitsPerSecond) {
        this.limitPolicy.setPermitsPerSecond(permitsPerSecond);
        return this;
    }

    public RateLimiterBuilder warmupPeriod(Duration warmupPeriod) {
        this.limitPolicy.setWarmupPeriod(warmupPeriod);
        return this;
    }

    /**
     * Each call constructs and registers a new limiter, so a second build for the same type
     * throws.
     */
    public RequestRateLimiter build() {
        return new RateLimiter(resourceType, limitPolicy);
    }
}
