/*
 * Wraps a Runnable with beforeRun and afterRun hooks that subclasses override; Group uses afterRun
 * to free a task's slot.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.huawei.mateinfo.sdk.common.exception.ExceptionUtils;

/**
 * 类功能描述: Runnable 包装类
 */
public class GroupRunnableWrapper implements Runnable {
    private final Runnable target;

    public GroupRunnableWrapper(Runnable target) {
        this.target = target;
    }

    public Runnable getTarget() {
        return target;
    }

    @Override
    public void run() {
        doBeforeRun();
        // afterRun gets null after a normal return, or the thrown value after a failure, which is
        // then rethrown to the caller of run.
        try {
            this.target.run();
            doAfterRun(null);
        } catch (Throwable t) {
            doAfterRun(t);
            throw t;
        }
    }

    protected void beforeRun() {
    }

    protected void afterRun(Throwable t) {
    }

    private void doBeforeRun() {
        // A failing hook is caught so it cannot replace the task's own outcome; it escapes only if
        // ExceptionUtils.throwIfInstanceOf rethrows it for Error.
        try {
            this.beforeRun();
        } catch (Throwable t) {
            ExceptionUtils.throwIfInstanceOf(t, Error.class);
        }
    }

    private void doAfterRun(Throwable t) {
        try {
            this.afterRun(t);
        } catch (Throwable tx) {
            ExceptionUtils.throwIfInstanceOf(tx, Error.class);
        }
    }
}
