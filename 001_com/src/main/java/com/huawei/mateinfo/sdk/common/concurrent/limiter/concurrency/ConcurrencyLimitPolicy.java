/*
 * Mutable settings read by ConcurrencyLimiter. The concurrency count sizes each per-name
 * semaphore, blockWaitTime bounds the wait in acquire(), and the fail-fast fields configure the
 * periodic checker. Nothing is validated here; the ConcurrencyLimiter constructor rejects a
 * non-positive count and a null wait time. When fail-fast is on, it also rejects an interval under
 * 10 s and an idle rate outside 1-100.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency;

import java.time.Duration;

/**
 * 限流策略
 */
public class ConcurrencyLimitPolicy {

    /**
     * 允许的最大并发数，超过之后申请就会阻塞或者以失败方式直接返回
     */
    private int concurrencyCount;

    /**
     * 阻塞请求等待时间，默认 3s
     */
    private Duration blockWaitTime = Duration.ofSeconds(3);

    /**
     * 是否进行快速失败检查，开启后，如果当前资源已被限制，则会直接返回，而无需等待
     */
    private boolean failFastCheck = true;

    /**
     * 限流检查时间间隔,最小值10s，默认30s
     */
    private Duration failFastCheckInterval = Duration.ofSeconds(30);

    /**
     * 限流检查多少次失败之后，标识当前资源被限了,默认值2
     */
    private long failFastCheckTimes = 2;

    /**
     * 恢复使用所需的空闲百分比，取值1-100，默认30
     */
    private long failFastResetIdleRate = 30;

    public boolean isFailFastCheck() {
        return failFastCheck;
    }

    public void setFailFastCheck(boolean failFastCheck) {
        this.failFastCheck = failFastCheck;
    }

    public Duration getBlockWaitTime() {
        return blockWaitTime;
    }

    /**
     * Null is accepted here, but the limiter constructor's check then rejects it.
     */
    public void setBlockWaitTime(Duration blockWaitTime) {
        this.blockWaitTime = blockWaitTime;
    }

    public Duration getFailFastCheckInterval() {
        return failFastCheckInterval;
    }

    public void setFailFastCheckInterval(Duration failFastCheckInterval) {
        this.failFastCheckInterval = failFastCheckInterval;
    }

    public long getFailFastCheckTimes() {
        return failFastCheckTimes;
    }

    public void setFailFastCheckTimes(long failFastCheckTimes) {
        this.failFastCheckTimes = failFastCheckTimes;
    }

    /**
     * The field has no initializer, so it stays 0 until set, and the limiter constructor rejects
     * 0.
     */
    public int getConcurrencyCount() {
        return concurrencyCount;
    }

    public void setConcurrencyCount(int concurrencyCount) {
        this.concurrencyCount = concurrencyCount;
    }

    public long getFailFastResetIdleRate() {
        return failFastResetIdleRate;
    }

    public void setFailFastResetIdleRate(long failFastResetIdleRate) {
        this.failFastResetIdleRate = failFastResetIdleRate;
    }
}
