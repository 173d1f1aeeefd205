/*
 * Fluent builder that fills one ConcurrencyLimitPolicy, starting from that class's defaults, and
 * passes it with the resource type to ConcurrencyLimiter in build(). Each setter only stores its
 * value and returns the builder for chaining. Validation, registry insertion and checker
 * scheduling all happen in the ConcurrencyLimiter constructor, so a bad value surfaces as an
 * IllegalArgumentException from build().
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestConcurrencyLimiter;

import java.time.Duration;

/**
 * 限流器构造器
 */
public class ConcurrencyLimiterBuilder {

    private String resourceType;

    private ConcurrencyLimitPolicy limitPolicy = new ConcurrencyLimitPolicy();

    public ConcurrencyLimiterBuilder(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 设置允许的最大并发数
     *
     * @param concurrencyCount 最大并发数
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder concurrencyCount(int concurrencyCount) {
        // This must be set to a positive value, since the policy's default of 0 makes build()
        // fail.
        limitPolicy.setConcurrencyCount(concurrencyCount);
        return this;
    }

    /**
     * 阻塞请求等待时间，默认 3s
     *
     * @param blockWaitTime 阻塞时间
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder blockWaitTime(Duration blockWaitTime) {
        this.limitPolicy.setBlockWaitTime(blockWaitTime);
        return this;
    }

    /**
     * 限流检查时间间隔,最小值10s，默认30s
     *
     * @param failFastCheckInterval 检查时间间隔
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder failFastCheckInterval(Duration failFastCheckInterval) {
        this.limitPolicy.setFailFastCheckInterval(failFastCheckInterval);
        return this;
    }

    /**
     * 限流检查多少次失败之后，标识当前资源被限了,默认值2
     *
     * @param failFastCheckTimes 检查失败次数
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder failFastCheckTimes(long failFastCheckTimes) {
        this.limitPolicy.setFailFastCheckTimes(failFastCheckTimes);
        return this;
    }

    /**
     * 是否开启快速失败检查，默认开启
     *
     * @param failFastCheck 是否开启快速失败检查
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder failFastCheck(boolean failFastCheck) {
        // Turning this off skips validation of the interval, times and idle-rate settings and
        // schedules no checker.
        this.limitPolicy.setFailFastCheck(failFastCheck);
        return this;
    }

    /**
     * 当线程重新变得空闲时，空闲占比大于这个值时，当前的限流器会恢复使用
     *
     * @param failFastResetIdleRate 空闲占比
     * @return 当前构造器
     */
    public ConcurrencyLimiterBuilder failFastResetIdleRate(long failFastResetIdleRate) {
        this.limitPolicy.setFailFastResetIdleRate(failFastResetIdleRate);
        return this;
    }

    /**
     * 构建限流器，此处会初始化必要属性
     *
     * @return 限流器
     */
    public RequestConcurrencyLimiter build() {
        // The limiter keeps this same policy object, so setter calls made after build() change the
        // running limiter's policy too. A second build() with the same resource type fails because
        // that type is already registered.
        return new ConcurrencyLimiter(resourceType, limitPolicy);
    }
}
