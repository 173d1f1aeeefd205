/*
 * Binds a Callable to a group id so it can be submitted as a grouped CommonCallable.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.concurrent.Callable;

/**
 * 类功能描述: 包装类
 */
public class GroupedCommonCallableWrapper<V> extends GroupedCommonCallable<V> {
    private final String groupId;
    private final Callable<V> target;

    public GroupedCommonCallableWrapper(String groupId, Callable<V> target) {
        this.target = target;
        this.groupId = groupId;
    }

    @Override
    public String getGroup() {
        return groupId;
    }

    @Override
    protected V execute() {
        // Any Exception, checked or runtime, comes out wrapped in IllegalStateException; Errors
        // pass through unchanged.
        try {
            return target.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
