/*
 * Exposes registered request limiters through a read-only Spring Boot Actuator endpoint.
 * collectLimiters walks every key in LimiterRegistry and hands each one to collectLimiter.
 * collectLimiter looks the limiter up again and passes it to the rate or concurrency monitor
 * helper, chosen by its runtime type. The result is one ResourceTypeStatus per resource type,
 * built by those helpers.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.monitor.ConcurrencyLimiterMonitorUtils;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterRegistry;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.RateLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.monitor.RateLimiterMonitorUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.endpoint.annotation.Selector;
import org.springframework.stereotype.Component;

@Endpoint(id = "mateinfo.sdk.RequestLimiterEndpoint")
@Component("mateinfo.sdk.RequestLimiterEndpoint")
public class RequestLimiterEndpoint {

    @ReadOperation
    public Map<String, ResourceTypeStatus> collectLimiters() {
        Map<String, ResourceTypeStatus> monitorStat = new HashMap<>();
        for (String resType : LimiterRegistry.keySet()) {
            monitorStat.put(resType, collectLimiter(resType));
        }
        return monitorStat;
    }

    @ReadOperation
    public ResourceTypeStatus collectLimiter(@Selector String resourceType) {
        if (StringUtils.isBlank(resourceType)) {
            return null;
        }
        RequestLimiter limiter = LimiterRegistry.get(resourceType);
        if (limiter == null) {
            return null;
        }
        if (limiter instanceof RateLimiter) {
            return RateLimiterMonitorUtils.collectLimiter((RateLimiter) limiter);
        }
        if (limiter instanceof ConcurrencyLimiter) {
            return ConcurrencyLimiterMonitorUtils.collectLimiter((ConcurrencyLimiter) limiter);
        }
        // A registered limiter that is neither a RateLimiter nor a ConcurrencyLimiter yields null,
        // and collectLimiters stores that null as the map value for its type.
        return null;
    }
}
