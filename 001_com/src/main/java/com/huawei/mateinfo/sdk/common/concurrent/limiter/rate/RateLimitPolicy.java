/*
 * Token-bucket settings shared by a RateLimiter and the per-resource Guava limiters it creates.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate;

import com.google.common.util.concurrent.AtomicDouble;

import java.time.Duration;

/**
 * 限流策略，令牌桶
 *
 */
public class RateLimitPolicy {

    /**
     * 每秒最大数量
     */
    private final AtomicDouble permitsPerSecond = new AtomicDouble();
    /**
     * 启动预热时间，为空时不预热
     */
    private Duration warmupPeriod;

    public double getPermitsPerSecond() {
        return permitsPerSecond.get();
    }

    /**
     * Kept in an AtomicDouble so that a rate changed at runtime is visible to threads that create
     * new resource limiters.
     */
    public void setPermitsPerSecond(double permitsPerSecond) {
        this.permitsPerSecond.set(permitsPerSecond);
    }

    public Duration getWarmupPeriod() {
        return warmupPeriod;
    }

    /**
     * Read only when a resource's Guava limiter is first created, so changing it later affects
     * only resource names seen afterwards.
     */
    public void setWarmupPeriod(Duration warmupPeriod) {
        this.warmupPeriod = warmupPeriod;
    }
}
