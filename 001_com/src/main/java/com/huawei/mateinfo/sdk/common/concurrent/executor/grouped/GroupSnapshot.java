/*
 * Holds a point-in-time copy of one group's state, filled by Group.snapshot. The task collections
 * are created on first access, so callers can add to them without setting them first. The pending
 * list keeps order and duplicates, while the running set collapses equal entries.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * 类功能描述: Group Snapshot
 */
public class GroupSnapshot extends GroupEXSnapshot {
    /** id */
    private String groupId;
    /** 等待任务数量 */
    private long pendingTaskCount;
    /** 执行任务数量 */
    private long runnableTaskCount;
    /** 队列当中的任务 */
    private Collection<Object> pendingTasks;
    /** 执行任务 */
    private Collection<Object> runnableTasks;

    public GroupSnapshot(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getPendingTaskCount() {
        return pendingTaskCount;
    }

    public void setPendingTaskCount(long pendingTaskCount) {
        this.pendingTaskCount = pendingTaskCount;
    }

    public long getRunnableTaskCount() {
        return runnableTaskCount;
    }

    public void setRunnableTaskCount(long runnableTaskCount) {
        this.runnableTaskCount = runnableTaskCount;
    }

    public Collection<Object> getPendingTasks() {
        // A null installed through setPendingTasks is replaced here by a fresh empty list.
        if (null == pendingTasks) {
            pendingTasks = new ArrayList<>();
        }
        return pendingTasks;
    }

    public void setPendingTasks(Collection<Object> pendingTasks) {
        this.pendingTasks = pendingTasks;
    }

    public Collection<Object> getRunnableTasks() {
        // A HashSet, like the set the running tasks are copied from; a null installed by the
        // setter is replaced here.
        if (null == runnableTasks) {
            runnableTasks = new HashSet<>();
        }
        return runnableTasks;
    }

    public void setRunnableTasks(Collection<Object> runnableTasks) {
        this.runnableTasks = runnableTasks;
    }
}
