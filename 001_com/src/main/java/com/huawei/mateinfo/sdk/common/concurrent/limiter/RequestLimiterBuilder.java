/*
 * Static entry points for limiters scoped to this application. Two factory methods return fresh
 * builders keyed by a resource type, and the lookup returns a limiter already registered under
 * that type in LimiterRegistry. Asking for a builder registers nothing; for the concurrency
 * variant, registration happens when its build() constructs the limiter.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiterBuilder;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.context.LimiterRegistry;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.RateLimiterBuilder;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求速率及并发数控制及统计入口类
 */
@CommonAPI
public class RequestLimiterBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestLimiterBuilder.class);

    /**
     * 创建一个在当前app内自洽的速度限制器，限制当前app机器对特定资源的访问速率，如redis的访问速率，数据库等，防止给访问方带来过大的访问压力
     *
     * @param resourceType 资源标识
     * @return　创建对象
     */
    public static RateLimiterBuilder newRateLimiterBuilder(String resourceType) {
        return new RateLimiterBuilder(resourceType);
    }

    /**
     * 创建一个在当前app内自洽的并发数限制器，限制当前app机器对特定资源的访问并发数，防止给访问方带来过大的访问压力
     *
     * @param resourceType 资源标识
     * @return 创建对象
     */
    public static ConcurrencyLimiterBuilder newConcurrencyLimiterBuilder(String resourceType) {
        return new ConcurrencyLimiterBuilder(resourceType);
    }

    /**
     * 获取已经创建的限制器
     *
     * @param resourceType 资源标识
     * @return 限制器对象
     */
    public static RequestLimiter getCreatedRequestLimiter(String resourceType) {
        // Finds only limiters whose construction has put them into LimiterRegistry, keyed by the
        // same resource type string that was passed to the builder.
        return LimiterRegistry.get(resourceType);
    }

}
