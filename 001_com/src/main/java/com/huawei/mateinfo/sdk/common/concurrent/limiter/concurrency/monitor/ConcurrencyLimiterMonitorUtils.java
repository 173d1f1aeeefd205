/*
 * Builds a point-in-time status snapshot of one concurrency limiter, with a per-resource record
 * for every resource context and totals summed across them. Each counter is read separately from
 * its atomic without locking, so under concurrent traffic the fields of one record can come from
 * slightly different moments. For example, the total count and the pass count are read at
 * different times.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimitPolicy;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.context.ConcurrencyLimiterResourceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConcurrencyLimiterMonitorUtils {
    /**
     * Returns null for a null limiter. Otherwise it returns a new snapshot on each call and
     * expects the limiter's resource context map to be non-null.
     */
    public static ConcurrencyLimiterResourceTypeStatus collectLimiter(ConcurrencyLimiter limiter) {
        if (limiter == null) {
            return null;
        }

        ConcurrencyLimitPolicy policy = limiter.getLimitPolicy();
        ConcurrencyLimiterResourceTypeStatus resTypeStatus = new ConcurrencyLimiterResourceTypeStatus();
        resTypeStatus.setLimitPolicy(policy);
        resTypeStatus.setResourceType(limiter.getResourceType());

        long totalPassCount = 0;
        long totalFailedCount = 0;
        long totalQueueSize = 0;
        List<String> failFastResList = new ArrayList<>();

        // 遍历所有资源
        for (Map.Entry<String, ConcurrencyLimiterResourceContext> resContextEntry : limiter.getResourceContextMap().entrySet()) {
            String resName = resContextEntry.getKey();
            ConcurrencyLimiterResourceContext resContext = resContextEntry.getValue();

            ConcurrencyLimiterResourceStatus resStatus = new ConcurrencyLimiterResourceStatus();
            // The total is computed here rather than stored, and because the pass count is read
            // again on the next lines, total can differ slightly from pass plus failed.
            resStatus.setTotalCount(resContext.getPassCount().get() + resContext.getFailedCount().get());
            resStatus.setFailedCount(resContext.getFailedCount().get());
            resStatus.setPassCount(resContext.getPassCount().get());
            resStatus.setFailFast(resContext.getFailFast().get());
            resStatus.setBlockedTimes(resContext.getBlockedTimes().get());
            resStatus.setIdlePoolSize(resContext.getResourcePool().availablePermits());
            // The pass rate is an integer percent: 7 passed and 3 failed gives 700/10 = 70. A zero
            // total yields 0 instead of dividing by zero.
            resStatus.setPassRate(resStatus.getTotalCount() == 0 ? 0 : resContext.getPassCount().get() * 100 / resStatus.getTotalCount());
            // Semaphore.getQueueLength is an estimate of the threads waiting for a permit, so the
            // summed queue size is approximate too.
            resStatus.setWaitingQueueSize(resContext.getResourcePool().getQueueLength());

            resTypeStatus.getResourceStatusMap().put(resName, resStatus);

            totalPassCount += resStatus.getPassCount();
            totalFailedCount += resStatus.getFailedCount();
            if (resContext.getFailFast().get()) {
                failFastResList.add(resName);
            }

            totalQueueSize += resStatus.getWaitingQueueSize();
        }

        resTypeStatus.setPassCount(totalPassCount);
        resTypeStatus.setFailedCount(totalFailedCount);
        resTypeStatus.setTotalCount(totalPassCount + totalFailedCount);
        resTypeStatus.setWaitingQueueSize(totalQueueSize);
        resTypeStatus.setFailFastResourceList(failFastResList);

        // The type-level rate comes from the summed counts, so busy resources weigh more than an
        // average of the per-resource rates would.
        resTypeStatus.setPassRate(resTypeStatus.getTotalCount() == 0 ? 0 : totalPassCount * 100 / resTypeStatus.getTotalCount());

        return resTypeStatus;
    }

}
