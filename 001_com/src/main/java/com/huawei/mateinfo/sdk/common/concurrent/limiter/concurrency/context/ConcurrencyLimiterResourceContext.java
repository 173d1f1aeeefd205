/*
 * Adds to the shared limiter resource context a semaphore that bounds concurrent use of one
 * resource. Its free permits drive both the fail-fast checker and the monitor snapshot.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.context;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterResourceContext;

import java.util.concurrent.Semaphore;

/**
 * 并发限流资源的上下文
 */
public class ConcurrencyLimiterResourceContext extends LimiterResourceContext {

    /**
     * 资源并发池，每个资源都跑独立的并发池
     */
    private Semaphore resourcePool;

    public Semaphore getResourcePool() {
        return resourcePool;
    }

    public void setResourcePool(Semaphore resourcePool) {
        this.resourcePool = resourcePool;
    }
}
