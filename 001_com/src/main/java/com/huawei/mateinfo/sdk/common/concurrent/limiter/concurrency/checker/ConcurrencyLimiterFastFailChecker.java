/*
 * Checks each resource of one concurrency limiter and switches its fail-fast flag according to
 * whether the resource's semaphore has free permits. When a pool has no free permits, each run
 * adds one to the blocked count, and once that count reaches the policy's check-times threshold
 * the resource is marked fail-fast. When permits are free, a fail-fast resource is cleared only
 * after its idle percentage reaches the reset threshold, and a normal resource simply has its
 * count reset. The flag and the count live in the shared resource contexts as atomics, so other
 * threads read them while this runs.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.checker;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimitPolicy;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.context.ConcurrencyLimiterResourceContext;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 并发限流资源锁定检测器
 */
public class ConcurrencyLimiterFastFailChecker implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConcurrencyLimiterFastFailChecker.class);

    /**
     * The limiter supplies the resource type, the policy thresholds and the live map of resource
     * contexts read on every run.
     */
    private ConcurrencyLimiter limiter;

    public ConcurrencyLimiterFastFailChecker(ConcurrencyLimiter limiter) {
        this.limiter = limiter;
    }

    @Override
    public void run() {
        // Any exception skips the rest of the loop, so later resources stay unchecked until the
        // next run.
        try {
            // 循环遍历所有resource，检测status
            String resType = this.limiter.getResourceType();
            ConcurrencyLimitPolicy policy = this.limiter.getLimitPolicy();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ConcurrencyResourceFastFailChecker start, resourceType=" + resType);
            }
            Map<String, ConcurrencyLimiterResourceContext> resContextMap = this.limiter.getResourceContextMap();
            if (MapUtils.isEmpty(resContextMap)) {
                return;
            }
            for (Map.Entry<String, ConcurrencyLimiterResourceContext> resContextEntry : resContextMap.entrySet()) {
                String resName = resContextEntry.getKey();
                ConcurrencyLimiterResourceContext resContext = resContextEntry.getValue();
                // The flag is read once here, and every decision below for this resource uses this
                // value even if another thread changes the flag meanwhile.
                boolean failFast = resContext.getFailFast().get();

                // 信号量available=0,说明资源池忙碌，则进入失败快速通道
                if (resContext.getResourcePool().availablePermits() == 0) {
                    // A resource that is already fail-fast is neither counted nor re-marked while
                    // its pool stays full.
                    if (failFast) {
                        // 已经处于失败快速失败状态，不允许再次标记fail-fast
                        continue;
                    }

                    // 判断阻塞次数，用于触发失败快速失败
                    if (resContext.getBlockedTimes().get() >= policy.getFailFastCheckTimes()) {
                        // 阻塞次数达到阈值，标记为失败快通道
                        LOGGER.error("Mark fail-fast resource, resourceType=" + resType + ", resourceName=" + resName);
                        // For example, with a check-times threshold of 3, runs that see counts 0,
                        // 1 and 2 only increment, and the fourth run sees 3 and marks the
                        // resource.
                        resContext.getFailFast().set(true);
                        // The count is cleared so that counting starts from zero after the flag is
                        // later lifted.
                        resContext.getBlockedTimes().set(0);
                    } else {
                        // 阻塞次数未达阈值，阻塞次数+1
                        LOGGER.warn("resource is blocked, resourceType=" + resType + ", resourceName=" + resName + ", blockedTimes=" + resContext.getBlockedTimes().get());
                        // Only runs that see a full pool increment the count, so the count
                        // measures consecutive busy checks.
                        resContext.getBlockedTimes().incrementAndGet();
                    }
                } else {
                    // 信号量available!=0，则资源可用
                    int idleRate = resContext.getResourcePool().availablePermits() * 100 / policy.getConcurrencyCount();

                    // The idle rate uses integer percent, so 5 free permits out of a concurrency
                    // count of 20 gives 5*100/20 = 25. A fail-fast resource whose idle rate is
                    // below the reset threshold matches neither branch and stays fail-fast.
                    if (failFast && idleRate >= policy.getFailFastResetIdleRate()) {
                        // 已经是fail-fast状态，空闲率达到阈值，标记为非fail-fast状态
                        LOGGER.warn("resource unlocked, resourceType=" + resType + ", resourceName=" + resName + ", idleRate=" + idleRate);
                        resContext.getFailFast().set(false);
                        resContext.getBlockedTimes().set(0);
                    } else if (!failFast) {
                        // 资源可用且非fail-fast状态，重置阻塞次数
                        resContext.getBlockedTimes().set(0);
                    }
                }
            }
        } catch (Exception e) {
            // The resource type is read from the limiter again, so the log still names it when the
            // failure happened before the local variable was set.
            LOGGER.error("ConcurrencyResourceFastFailChecker failed, resourceType=" + this.limiter.getResourceType(), e);
        }
    }
}
