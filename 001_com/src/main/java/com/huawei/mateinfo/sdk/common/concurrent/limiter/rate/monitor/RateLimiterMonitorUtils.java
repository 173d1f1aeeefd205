/*
 * Builds a monitoring snapshot of one rate limiter. collectLimiter copies the limiter's policy and
 * resource type into a RateLimiterResourceTypeStatus. It then walks each entry of the limiter's
 * resource context map and turns that context's counters into a RateLimiterResourceStatus stored
 * under the resource name. The same loop sums pass and failed counts and gathers the names of
 * fail-fast resources, and the totals and overall pass rate are set after the loop ends.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.RateLimitPolicy;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.RateLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.context.RateLimiterResourceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RateLimiterMonitorUtils {
    public static RateLimiterResourceTypeStatus collectLimiter(RateLimiter limiter) {
        RateLimitPolicy policy = limiter.getLimitPolicy();
        RateLimiterResourceTypeStatus resTypeStatus = new RateLimiterResourceTypeStatus();
        resTypeStatus.setLimitPolicy(policy);
        resTypeStatus.setResourceType(limiter.getResourceType());
        long totalPassCount = 0;
        long totalFailedCount = 0;
        List<String> failFastResList = new ArrayList<>();
        for (Map.Entry<String, RateLimiterResourceContext> resContextEntry : limiter.getResourceContextMap().entrySet()) {
            String resName = resContextEntry.getKey();
            RateLimiterResourceContext resContext = resContextEntry.getValue();
            RateLimiterResourceStatus resStatus = new RateLimiterResourceStatus();
            resStatus.setTotalCount(resContext.getPassCount().get() + resContext.getFailedCount().get());
            resStatus.setFailedCount(resContext.getFailedCount().get());
            resStatus.setPassCount(resContext.getPassCount().get());
            resStatus.setFailFast(resContext.getFailFast().get());
            resStatus.setBlockedTimes(resContext.getBlockedTimes().get());
            // Integer percentage truncated by long division: 7 passes out of 9 calls gives 700 / 9
            // = 77. A resource with no calls gets 0 instead of dividing by zero.
            resStatus.setPassRate(resStatus.getTotalCount() == 0 ? 0 : resContext.getPassCount().get() * 100 / resStatus.getTotalCount());
            resTypeStatus.getResourceStatusMap().put(resName, resStatus);
            totalPassCount += resStatus.getPassCount();
            totalFailedCount += resStatus.getFailedCount();

            if (resContext.getFailFast().get()) {
                failFastResList.add(resName);
            }
        }
        resTypeStatus.setPassCount(totalPassCount);
        resTypeStatus.setFailedCount(totalFailedCount);
        resTypeStatus.setTotalCount(totalPassCount + totalFailedCount);
        resTypeStatus.setFailFastResourceList(failFastResList);
        // Same formula over the summed counts, so busier resources weigh more in the result; an
        // empty context map yields 0.
        resTypeStatus.setPassRate(resTypeStatus.getTotalCount() == 0 ? 0 : totalPassCount * 100 / resTypeStatus.getTotalCount());
        return resTypeStatus;
    }
}
