package com.huawei.mateinfo.sdk.common.concurrent.limiter;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.time.Duration;

/**
 * 并发数控接口
 */
@CommonAPI
public interface RequestConcurrencyLimiter extends RequestLimiter {

    /**
     * 申请执行资格，获取失败时会阻塞等待　ConcurrencyLimitPolicy#blockWaitTime 时间
     *
     * @param resourceName 资源标识
     * @return 是否可以执行
     */
    boolean acquire(String resourceName);

    /**
     * 申请执行资格，如果当前正在执行的数量已经到达最大限额，则直接返回false
     *
     * @param resourceName 资源标识
     * @return 是否可以执行
     */
    boolean tryAcquire(String resourceName);

    /**
     * 申请执行资格，如果失败，则最大等待　blockTime　后返回结果
     *
     * @param resourceName 资源标识
     * @param blockTime    超时时间
     * @return 是否可以执行
     */
    boolean tryAcquire(String resourceName, Duration blockTime);

    /**
     * 释放执行完成，归还并发额度。一般在finally中调用
     *
     * @param resourceName 资源标识
     */
    void release(String resourceName);
}
