package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.huawei.mateinfo.sdk.common.concurrent.CompletableFutureTask;

import java.util.concurrent.Callable;

/**
 * 分组模式task
 */
public class GroupedCompletableFutureTask<V> extends CompletableFutureTask<V> implements GroupedObject {

    /**
     * Defaults to an empty string rather than null when the constructor takes no group.
     */
    private String group = "";

    /**
     * 构造方法
     *
     * @param callable 任务
     */
    public GroupedCompletableFutureTask(Callable<V> callable) {
        super(callable);
    }

    /**
     * 构造方法
     *
     * @param runnable 任务
     * @param result   结果
     */
    public GroupedCompletableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    /**
     * 构造方法
     *
     * @param group    组
     * @param callable 任务
     */
    public GroupedCompletableFutureTask(String group, Callable<V> callable) {
        super(callable);
        this.group = group;
    }

    /**
     * 构造方法
     *
     * @param group    组
     * @param runnable 任务
     * @param result   结果
     */
    public GroupedCompletableFutureTask(String group, Runnable runnable, V result) {
        super(runnable, result);
        this.group = group;
    }

    @Override
    public String getGroup() {
        return group;
    }

    /**
     * The group is mutable, so it should be set before the task is routed to a group.
     */
    public void setGroup(String group) {
        this.group = group;
    }
}
