package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

/**
 * 当任务无法被分组执行时，额外的处理逻辑
 */
public interface GroupedRejectedExecutionHandler {

    /**
     * 当任务无法被分组执行时由{@code GroupedExecutorService}调用
     *
     * @param r     无法被执行Runnable
     * @param group 当前分组
     */
    void rejectedExecution(Runnable r, Group group);

}
