/*
 * A plain mutable bean that GroupedExecutorService.snapshot() fills with a one-time read of the
 * executor's thread counts, keep-alive time, task counters, queued tasks and per-group snapshots.
 * Nothing in it refreshes from the executor afterwards. Its two collections are created on first
 * access through their getters, so snapshot() can add to them directly.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * snapshot() keeps the task totals summed across groups through the task-count accessors inherited
 * from GroupEXSnapshot.
 */
public class GroupedExecutorSnapshot extends GroupEXSnapshot {
    /**
     * {@code ThreadPoolExecutor}中的属性
     */
    private int maximumPoolSize;/* 最大线程池大小 */
    private int poolThreadSize; /* 当前线程池大小 */
    private int activeThreadCount;/* 当前执行的线程池大小 */
    private int largestThreadCount;/* 线程池中同时存在的最大线程数 */
    /**
     * Milliseconds, converted and truncated by snapshot() from the executor's nanosecond value.
     */
    private long keepAliveTime;/* 空闲时,线程保留的毫秒数 */
    /**
     * Filled from ThreadPoolExecutor.getTaskCount, an approximate figure, as is
     * getCompletedTaskCount for the next field.
     */
    private long executableTaskCount;/* 线程池曾经调度过的任务数 */
    private long executedTaskCount;/* 线程池完成的任务数 */
    /**
     * Read before the tasks in queueingTasks are listed, so the two may differ.
     */
    private long queueingTaskCount;/* 当前等待执行的任务数 */
    private Collection<Object> queueingTasks;// 等待执行的任务
    private Map<String, GroupSnapshot> groups;/* 当前分组信息 */

    //---------------------------------------- Attribute ----------------------------------------//

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public void setMaximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
    }

    public int getPoolThreadSize() {
        return poolThreadSize;
    }

    public void setPoolThreadSize(int poolThreadSize) {
        this.poolThreadSize = poolThreadSize;
    }

    public int getActiveThreadCount() {
        return activeThreadCount;
    }

    public void setActiveThreadCount(int activeThreadCount) {
        this.activeThreadCount = activeThreadCount;
    }

    public int getLargestThreadCount() {
        return largestThreadCount;
    }

    public void setLargestThreadCount(int largestThreadCount) {
        this.largestThreadCount = largestThreadCount;
    }

    public long getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    public long getExecutableTaskCount() {
        return executableTaskCount;
    }

    public void setExecutableTaskCount(long executableTaskCount) {
        this.executableTaskCount = executableTaskCount;
    }

    public long getExecutedTaskCount() {
        return executedTaskCount;
    }

    public void setExecutedTaskCount(long executedTaskCount) {
        this.executedTaskCount = executedTaskCount;
    }

    public long getQueueingTaskCount() {
        return queueingTaskCount;
    }

    public void setQueueingTaskCount(long queueingTaskCount) {
        this.queueingTaskCount = queueingTaskCount;
    }

    /**
     * Creates an ArrayList lazily, so this getter never returns null, even after
     * setQueueingTasks(null).
     */
    public Collection<Object> getQueueingTasks() {
        if (null == queueingTasks) {
            queueingTasks = new ArrayList<>();
        }
        return queueingTasks;
    }

    public void setQueueingTasks(Collection<Object> queueingTasks) {
        this.queueingTasks = queueingTasks;
    }

    /**
     * Creates a HashMap keyed by group id in the same lazy way.
     */
    public Map<String, GroupSnapshot> getGroups() {
        if (null == groups) {
            groups = new HashMap<>();
        }
        return groups;
    }

    public void setGroups(Map<String, GroupSnapshot> groups) {
        this.groups = groups;
    }
}
