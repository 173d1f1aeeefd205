/*
 * Holds the per-resource counters and the fail-fast flag that request handling, the fail-fast
 * checker and the monitor snapshot all share. Each value is an atomic so that threads update it in
 * place without locking. The getters hand out those same atomic objects, which is how updates made
 * through one holder reach every other reader.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 限流资源上下文
 */
public class LimiterResourceContext {
    /**
     * 连续阻塞次数
     */
    private AtomicInteger blockedTimes = new AtomicInteger();

    /**
     * 当前资源是否处于失败快速失败状态
     */
    private AtomicBoolean failFast = new AtomicBoolean(false);

    /**
     * 通过次数
     */
    private AtomicLong passCount = new AtomicLong();

    /**
     * 失败次数
     */
    private AtomicLong failedCount = new AtomicLong();

    public AtomicBoolean getFailFast() {
        return failFast;
    }

    /**
     * Swapping in a new atomic cuts off any code still holding the old one, which then stops
     * seeing updates.
     */
    public void setFailFast(AtomicBoolean failFast) {
        this.failFast = failFast;
    }

    public AtomicLong getPassCount() {
        return passCount;
    }

    public void setPassCount(AtomicLong passCount) {
        this.passCount = passCount;
    }

    /**
     * The checker increments this count once per run that finds the pool full, and resets it when
     * permits are free or when it marks the resource fail-fast.
     */
    public AtomicInteger getBlockedTimes() {
        return blockedTimes;
    }

    public void setBlockedTimes(AtomicInteger blockedTimes) {
        this.blockedTimes = blockedTimes;
    }

    public AtomicLong getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(AtomicLong failedCount) {
        this.failedCount = failedCount;
    }
}
