/*
 * Throttles requests per resource name within one registered resource type, using a separate Guava
 * token bucket for each name. The constructor validates the policy and registers the instance in
 * LimiterRegistry, where RequestLimiterEndpoint later finds it. Each acquire method validates the
 * name, fetches or lazily creates that name's context through getResContext, and bumps the pass or
 * failed counter according to the outcome. setRate rewrites the shared policy and every existing
 * bucket, so old and new names follow the same rate.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.rate;

import com.google.common.base.Preconditions;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestRateLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterRegistry;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.context.RateLimiterResourceContext;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * RateLimiter
 *
 */
@CommonAPI
public class RateLimiter implements RequestRateLimiter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RateLimiter.class);

    /**
     * 资源类型
     */
    private String resourceType;

    /**
     * 限流策略
     */
    private RateLimitPolicy limitPolicy;

    /**
     * ResourceName - resourceContext
     */
    private Map<String, RateLimiterResourceContext> resourceContextMap;

    /**
     * 构造函数
     *
     * @param resourceType
     * @param limitPolicy
     */
    public RateLimiter(String resourceType, RateLimitPolicy limitPolicy) {
        // The map is created before validation, but the instance is registered only after all
        // checks pass. A failed check throws IllegalArgumentException and leaves the registry
        // unchanged.
        resourceContextMap = new ConcurrentHashMap<>();

        this.resourceType = resourceType;
        this.limitPolicy = limitPolicy;

        // 参数校验
        Preconditions.checkArgument(StringUtils.isNotEmpty(resourceType), "ResourceType can't be null");
        // Each resourceType may be registered once, so constructing a second limiter with the same
        // type fails here.
        Preconditions.checkArgument(!LimiterRegistry.containsKey(resourceType),
            "RateLimiter already exist, resourceType=" + resourceType
        );
        Preconditions.checkArgument(limitPolicy != null, "LimitPolicy can't be null");
        Preconditions.checkArgument(limitPolicy.getPermitsPerSecond() > 0, "PermitsPerSecond must larger than 0");

        LimiterRegistry.put(resourceType, this);

        // 打印日志
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Init RateLimiter, resourceType=" + resourceType
                + ", limitPolicy=" + JacksonUtils.bean2Json(limitPolicy)
            );
        }
    }

    @Override
    public boolean acquire(String resourceName) {
        checkResourceName(resourceName);

        RateLimiterResourceContext context = getResContext(resourceName);
        // Blocks until this name's bucket grants a permit, so the call always returns true and
        // only ever increments passCount.
        context.getLimiter().acquire();
        context.getPassCount().incrementAndGet();
        return true;
    }

    @Override
    public boolean tryAcquire(String resourceName) {
        checkResourceName(resourceName);

        RateLimiterResourceContext context = getResContext(resourceName);
        // Non-blocking: returns false at once and counts a failure when no permit is available.
        // Calling getResContext twice yields the same context, because computeIfAbsent stores it
        // on the first call.
        if (getResContext(resourceName).getLimiter().tryAcquire()) {
            context.getPassCount().incrementAndGet();
            return true;
        }

        context.getFailedCount().incrementAndGet();
        return false;

    }

    @Override
    public boolean tryAcquire(String resourceName, Duration timeout) {
        // 参数校验
        checkResourceName(resourceName);
        Preconditions.checkArgument(timeout != null,
            "Timeout is null, resourceType=" + resourceType + ", resourceName=" + resourceName);

        // 尝试获取
        RateLimiterResourceContext context = getResContext(resourceName);
        // Waits at most the given timeout for a permit; a zero timeout behaves like the
        // non-blocking tryAcquire.
        boolean result = getResContext(resourceName).getLimiter().tryAcquire(timeout);
        if(result){
            context.getPassCount().incrementAndGet();
        }else{
            context.getFailedCount().incrementAndGet();
        }
        return result;
    }

    // ======================================  辅助函数 ==========================================================
    /**
     * 参数校验
     * @param resourceName
     */
    private void checkResourceName(String resourceName){
        Preconditions.checkArgument(StringUtils.isNotEmpty(resourceName),
            "ResourceName is null, resourceType=" + resourceType);
    }

    /**
     * 获取或初始化 ResourceContext
     * @param resourceName
     * @return
     */
    private RateLimiterResourceContext getResContext(String resourceName) {
        // Each distinct resource name gets its own bucket at the full policy rate, so limits apply
        // per name and are not shared. For example, with 10 permits per second and names a and b,
        // up to 10 per second pass for each name, 20 in total for the type. The map grows by one
        // entry per new name, and no code in this class removes entries.
        return resourceContextMap.computeIfAbsent(resourceName, key -> {
            RateLimiterResourceContext context = new RateLimiterResourceContext();
            // With a warmup period the bucket starts slower and ramps up to the full rate over
            // that period; without one it issues permits at the full rate from the start.
            if (limitPolicy.getWarmupPeriod() != null) {
                context.setLimiter(com.google.common.util.concurrent.RateLimiter
                    .create(limitPolicy.getPermitsPerSecond(), limitPolicy.getWarmupPeriod()));
            } else {
                context.setLimiter(com.google.common.util.concurrent.RateLimiter
                    .create(limitPolicy.getPermitsPerSecond()));
            }
            return context;
        });
    }


    // ====================================== GETTER/SETTER ===============================================
    /**
     * 获取
     *
     * @return resourceType
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * 设置
     *
     * @param resourceType
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 获取
     *
     * @return limitPolicy
     */
    public RateLimitPolicy getLimitPolicy() {
        return limitPolicy;
    }

    /**
     * 设置
     *
     * @param limitPolicy
     */
    public void setLimitPolicy(RateLimitPolicy limitPolicy) {
        this.limitPolicy = limitPolicy;
    }

    /**
     * 获取
     *
     * @return resourceContextMap
     */
    public Map<String, RateLimiterResourceContext> getResourceContextMap() {
        return resourceContextMap;
    }

    /**
     * 设置
     *
     * @param resourceContextMap
     */
    public void setResourceContextMap(Map<String, RateLimiterResourceContext> resourceContextMap) {
        this.resourceContextMap = resourceContextMap;
    }

    /**
     * 修改限流规则
     *
     * @param permitsPerSecond
     */
    public void setRate(double permitsPerSecond) {
        // A non-positive rate is rejected before anything changes. Updating the policy first makes
        // names created after this call use the new rate, and the loop then retunes every bucket
        // already in the map.
        Preconditions.checkArgument(permitsPerSecond > 0, "PermitsPerSecond must larger than 0");
        limitPolicy.setPermitsPerSecond(permitsPerSecond); // 设置下Policy
        resourceContextMap.values().forEach(context -> context.getLimiter().setRate(permitsPerSecond));
    }
}
