package com.huawei.mateinfo.sdk.common.concurrent.limiter;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.time.Duration;

/**
 * 请求速率控制器接口
 */
@CommonAPI
public interface RequestRateLimiter extends RequestLimiter {

    /**
     * 申请执行资格，获取失败时会阻塞等待　RateLimitPolicy#blockWaitTime 时间。一般在请求开始执行之前调用
     *
     * @param resourceName 限制的资源标识
     * @return 是否可以执行，true代表可以执行，false不能执行。
     */
    boolean acquire(String resourceName);

    /**
     * 申请执行资格，如果无法立即获得，则直接返回false
     *
     * @param resourceName 限制的资源标识
     * @return 是否可以执行，true代表可以执行，false不能执行。
     */
    boolean tryAcquire(String resourceName);

    /**
     * 申请执行资格，如果失败，则最大等待　blockTime　后返回结果
     *
     * @param resourceName 限制的资源标识
     * @param blockTime    超时时间
     * @return 是否可以执行，true代表可以执行，false不能执行。
     */
    boolean tryAcquire(String resourceName, Duration blockTime);
}
