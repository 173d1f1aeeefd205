package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.concurrent.Callable;

/**
 * 分组Callable
 */
public interface GroupedCallable<V> extends Callable<V>, GroupedObject {
}
