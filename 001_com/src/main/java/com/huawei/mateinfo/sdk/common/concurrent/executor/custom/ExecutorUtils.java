/*
 * Builds an ExecutorService from an ExecutorConfig. Sizes of zero or less fall back to defaults,
 * and the maximum is raised to cover the group and core sizes. The type then picks a plain
 * ThreadPoolExecutor or a GroupedExecutorService. Both get a bounded queue, threads named after
 * the config, a 60-second keep-alive and a caller-runs rejection policy.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.custom;

import com.huawei.mateinfo.sdk.common.concurrent.executor.NamedThreadFactory;
import com.huawei.mateinfo.sdk.common.concurrent.executor.grouped.GroupedExecutorService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类功能描述: 线程池工具类
 */
public class ExecutorUtils {
    /** 默认组并行度 */
    private static final Integer DEFAULT_GROUP_THREAD_POOL_SIZE = 2;
    /** 默认核心线程数 */
    private static final Integer DEFAULT_CORE_THREAD_POOL_SIZE = 2;
    /** 默认最大线程数 */
    private static final Integer DEFAULT_MAX_THREAD_POOL_SIZE = 2;
    /** 默认任务队列容量 */
    private static final Integer DEFAULT_THREAD_POOL_QUEUE_CAPACITY = 10;
    /** 线程空闲时间回收，单位：秒 */
    private static final long THREAD_KEEP_ALIVE_SECONDS = 60L;

    /**
     * 创建线程池
     * @param executor 配置
     * @return 线程池
     */
    public static ExecutorService createExecutorService(ExecutorConfig executor) {
        // 1.读取配置
        int groupPoolSize = executor.getGroupPoolSize();
        int corePoolSize = executor.getCorePoolSize();
        int maxPoolSize = executor.getMaxPoolSize();

        // 2.兜底
        if (0 >= groupPoolSize) {
            groupPoolSize = DEFAULT_GROUP_THREAD_POOL_SIZE;
        }
        if (0 >= corePoolSize) {
            corePoolSize = DEFAULT_CORE_THREAD_POOL_SIZE;
        }
        if (0 >= maxPoolSize) {
            maxPoolSize = DEFAULT_MAX_THREAD_POOL_SIZE;
        }

        // 3.不论是哪种模式之间的大小关系 maxPoolSize >= corePoolSize && maxPoolSize >= groupPoolSize
        if (groupPoolSize > maxPoolSize) {
            // Example: group 4, core 0 (defaults to 2) and max 3 give a max of 4, so the maximum
            // covers both sizes; ThreadPoolExecutor would throw IllegalArgumentException for a
            // maximum below the core size.
            maxPoolSize = groupPoolSize;
        }
        if (corePoolSize > maxPoolSize) {
            maxPoolSize = corePoolSize;
        }
        int queueCapacity = executor.getQueueCapacity();
        // A configured capacity of 0 or less becomes 10.
        if (0 >= queueCapacity) {
            queueCapacity = DEFAULT_THREAD_POOL_QUEUE_CAPACITY;
        }
        // 4.创建线程池
        ExecutorService executorService;
        // A null type is treated as NORMAL; every other value builds the grouped executor.
        if (null == executor.getType() || ExecutorType.NORMAL == executor.getType()) {
            // CallerRunsPolicy runs a task that finds the pool and queue full in the submitting
            // thread, unless the pool has been shut down, in which case the task is dropped.
            executorService = new ThreadPoolExecutor(
                corePoolSize, maxPoolSize, THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(queueCapacity), new NamedThreadFactory(executor.getName()),
                new ThreadPoolExecutor.CallerRunsPolicy());
        } else {
            // A final copy is needed because queueCapacity is reassigned above and so cannot be
            // captured by the lambda; each call of the factory creates a new queue of that
            // capacity.
            final int finalQueueCapacity = queueCapacity;
            executorService = new GroupedExecutorService(groupPoolSize, maxPoolSize, THREAD_KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                groupId -> new LinkedBlockingQueue<>(finalQueueCapacity),
                new NamedThreadFactory(executor.getName()),
                new GroupedExecutorService.CallerRunsPolicy());
        }
        return executorService;
    }
}
