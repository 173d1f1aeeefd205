package com.huawei.mateinfo.sdk.common.concurrent.executor.custom;

import lombok.Data;

/**
 * 类功能描述: 线程池配置, read by {@link ExecutorUtils#createExecutorService(ExecutorConfig)};
 * sizes of 0 or below fall back to its defaults.
 */
@Data
public class ExecutorConfig {
    /** thread name prefix */
    private String name;
    /** executor type, null means normal */
    private ExecutorType type;
    /** group parallelism (grouped type) */
    private int groupPoolSize;
    /** core pool size */
    private int corePoolSize;
    /** max pool size */
    private int maxPoolSize;
    /** queue capacity */
    private int queueCapacity;
}
