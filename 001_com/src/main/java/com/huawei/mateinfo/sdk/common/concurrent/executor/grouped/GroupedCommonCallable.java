package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.huawei.mateinfo.sdk.common.context.thread.CommonCallable;

/**
 * 分组 Callable
 */
public abstract class GroupedCommonCallable<V> extends CommonCallable<V> implements GroupedCallable<V> {
}
