/*
 * Adapts a Runnable into a Callable that runs it and then returns the fixed result given at
 * construction; getTarget exposes the wrapped Runnable.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.concurrent.Callable;

/**
 * Description: 执行实体封装
 */
public final class GroupRunnableAdapter<T> implements Callable<T> {
    final Runnable target;
    final T result;

    GroupRunnableAdapter(Runnable target, T result) {
        this.target = target;
        this.result = result;
    }

    public Runnable getTarget() {
        return this.target;
    }

    @Override
    public T call() {
        this.target.run();
        return this.result;
    }
}
