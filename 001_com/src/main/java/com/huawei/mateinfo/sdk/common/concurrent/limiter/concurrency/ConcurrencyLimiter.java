/*
 * Caps how many callers may hold a slot at once for each resource name within one resource type,
 * using one Semaphore per name. Each semaphore is created lazily with the policy's concurrency
 * count. A successful acquire or tryAcquire is paired with release(name), which returns the permit
 * to the same semaphore, and every attempt bumps that name's pass or failure counter. Construction
 * validates the policy and registers the instance in LimiterRegistry under its type. When
 * fail-fast is enabled, it also schedules a ConcurrencyLimiterFastFailChecker; only acquire()
 * consults the failFast flag held in each context.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency;

import com.google.common.base.Preconditions;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.checker.ConcurrencyLimiterFastFailChecker;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.context.ConcurrencyLimiterResourceContext;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterRegistry;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.executor.ResourceStatusCheckExecutor;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 限制某一资源允许的最大并发数
 * 某一资源指同一类型限制中，如果Key不同，则其限流是互不影响的。支持多个resourceType
 */
public class ConcurrencyLimiter implements RequestConcurrencyLimiter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConcurrencyLimiter.class);

    private String resourceType;

    private ConcurrencyLimitPolicy limitPolicy;

    /**
     * Holds one context per resource name; ConcurrentHashMap.computeIfAbsent in getResContext
     * creates each context and its semaphore once, even under concurrent first use of a name.
     */
    private Map<String, ConcurrencyLimiterResourceContext> resourceContextMap = new ConcurrentHashMap<>();

    public ConcurrencyLimiter(String resourceType, ConcurrencyLimitPolicy limitPolicy) {
        this.resourceType = resourceType;
        this.limitPolicy = limitPolicy;

        Preconditions.checkArgument(StringUtils.isNotEmpty(resourceType), "ResourceType can't be null");
        // A second limiter with the same resourceType fails here with IllegalArgumentException
        // before anything is registered.
        Preconditions.checkArgument(!LimiterRegistry.containsKey(resourceType), "ConcurrencyLimiter already exist, resourceType=" + resourceType);

        Preconditions.checkArgument(limitPolicy != null, "ResourceType can't be null");
        Preconditions.checkArgument(limitPolicy.getConcurrencyCount() > 0, "ConcurrencyCount must larger than 0");
        Preconditions.checkArgument(limitPolicy.getBlockWaitTime() != null, "BlockWaitTime can't be null");
        if (limitPolicy.isFailFastCheck()) {
            // Compares in milliseconds against the 10 s minimum; for example,
            // Duration.ofSeconds(5) gives 5000 and is rejected.
            Preconditions.checkArgument(limitPolicy.getFailFastCheckInterval().toMillis() >= 10000, "BlockCheckInterval must larger than 10s");
            Preconditions.checkArgument(limitPolicy.getFailFastCheckTimes() >= 0, "BlockedLockTimes must larger than 0");
            Preconditions.checkArgument(limitPolicy.getFailFastResetIdleRate() > 0 && limitPolicy.getFailFastResetIdleRate() <= 100, "UnlockIdleRate must between 1-100");
        }

        // Registration comes only after every check has passed, so a rejected policy leaves the
        // registry unchanged.
        LimiterRegistry.put(resourceType, this);
        if (limitPolicy.isFailFastCheck()) {
            ConcurrencyLimiterFastFailChecker concurrencyLimiterFastFailChecker = new ConcurrencyLimiterFastFailChecker(this);
            // The first check runs 5000 ms after construction; each later one starts one
            // configured interval after the previous run finishes, as scheduleWithFixedDelay does.
            ResourceStatusCheckExecutor.CHECKER_TIMER_EXECUTOR.scheduleWithFixedDelay(concurrencyLimiterFastFailChecker, 5000,
                    limitPolicy.getFailFastCheckInterval().toMillis(), TimeUnit.MILLISECONDS);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Init ConcurrencyLimiter, resourceType=" + resourceType + ", policy=" + JacksonUtils.bean2Json(limitPolicy));
        }
    }

    @Override
    public boolean acquire(String resourceName) {
        // Only this entry point passes checkFailFast=true, so a set failFast flag makes acquire()
        // return false at once instead of waiting blockWaitTime.
        return tryAcquire(resourceName, limitPolicy.getBlockWaitTime(), true);
    }

    @Override
    public boolean tryAcquire(String resourceName) {
        // A zero timeout makes the second semaphore attempt return immediately, so this never
        // blocks.
        return tryAcquire(resourceName, Duration.ofMillis(0), false);
    }

    @Override
    public boolean tryAcquire(String resourceName, Duration timeout) {
        return tryAcquire(resourceName, timeout, false);
    }

    /**
     * Tries for an immediate permit first, then waits up to the timeout unless fail-fast
     * short-circuits. For example, with concurrencyCount 2 and two holders, a third call waits
     * until one of them releases; if the timeout expires first, it returns false and counts one
     * failure.
     */
    private boolean tryAcquire(String resourceName, Duration timeout, boolean checkFailFast) {
        checkResourceName(resourceName);
        Preconditions.checkArgument(timeout != null, "Timeout is null, resourceType=" + resourceType + ", resourceName=" + resourceName);

        ConcurrencyLimiterResourceContext context = getResContext(resourceName);
        Semaphore resPool = context.getResourcePool();
        // 如果能够立即通过，则增加通过请求数
        if (resPool.tryAcquire()) {
            context.getPassCount().incrementAndGet();
            return true;
        }
        // 当前是否已经被限制，如果已经被限，则直接返回false
        if (checkFailFast && context.getFailFast().get()) {
            context.getFailedCount().incrementAndGet();
            return false;
        }

        boolean pass = false;
        try {
            // With a zero or negative timeout, Semaphore.tryAcquire does not wait and only reports
            // whether a permit is free right now.
            pass = resPool.tryAcquire(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            // After an interrupt, pass stays false, so the attempt is counted as a failure below.
            LOGGER.error("Wait thread Interrupted resourceType=" + resourceType + ", resourceName=" + resourceName, ex);
        }

        if (pass) {
            context.getPassCount().incrementAndGet();
        } else {
            context.getFailedCount().incrementAndGet();
        }
        return pass;
    }

    @Override
    public void release(String resourceName) {
        checkResourceName(resourceName);
        ConcurrencyLimiterResourceContext context = getResContext(resourceName);
        // Semaphore.release adds a permit whether or not one was taken, so each release must match
        // one successful acquire. An unmatched call lets one more caller in than concurrencyCount,
        // and releasing an unseen name creates a new pool with an extra permit.
        context.getResourcePool().release();
    }

    private ConcurrencyLimiterResourceContext getResContext(String resourceName) {
        return resourceContextMap.computeIfAbsent(resourceName,
                (k) -> {
                    ConcurrencyLimiterResourceContext context = new ConcurrencyLimiterResourceContext();
                    // The pool size is read when a name is first seen, so a later setLimitPolicy
                    // only affects names created after it.
                    Semaphore pool = new Semaphore(limitPolicy.getConcurrencyCount());
                    context.setResourcePool(pool);
                    return context;
                });
    }

    private void checkResourceName(String resourceName) {
        // Null and empty names both fail with IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.isNotEmpty(resourceName), "ResourceName is null, resourceType=" + resourceType);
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
     * Returns the live map rather than a copy, so callers see current semaphores and counters.
     */
    public Map<String, ConcurrencyLimiterResourceContext> getResourceContextMap() {
        return resourceContextMap;
    }

    public void setResourceContextMap(Map<String, ConcurrencyLimiterResourceContext> resourceContextMap) {
        this.resourceContextMap = resourceContextMap;
    }
}
