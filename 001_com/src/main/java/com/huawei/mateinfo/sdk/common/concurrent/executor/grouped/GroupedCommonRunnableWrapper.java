/*
 * Binds a plain Runnable to a group id: getGroup reports the id and execute simply runs the
 * target.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

/**
 * 类功能描述: 包装类
 */
public class GroupedCommonRunnableWrapper extends GroupedCommonRunnable {
    private final String groupId;
    private final Runnable target;

    public GroupedCommonRunnableWrapper(String groupId, Runnable target) {
        this.groupId = groupId;
        this.target = target;
    }

    @Override
    protected void execute() {
        target.run();
    }

    @Override
    public String getGroup() {
        return groupId;
    }
}
