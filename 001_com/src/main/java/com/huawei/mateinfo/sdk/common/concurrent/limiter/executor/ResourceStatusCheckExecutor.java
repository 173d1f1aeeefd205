/*
 * Creates one scheduled pool of three threads when the class loads and shares it across all
 * limiter types for timed status checks. Its threads come from the named factory.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.executor;

import com.huawei.mateinfo.sdk.common.concurrent.executor.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 资源类型状态定时检测任务调度线程池，公用一个固定线程池管理所有类型快速失败检测工作。
 */
public class ResourceStatusCheckExecutor {

    public static final ScheduledExecutorService CHECKER_TIMER_EXECUTOR = Executors.newScheduledThreadPool(3,
            new NamedThreadFactory("ResourceLimiterStatusCheck"));

}
