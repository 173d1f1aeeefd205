/*
 * Makes a Callable or Runnable runnable by an executor while exposing its outcome as a
 * CompletableFuture. An inner FutureTask does the running. Its set and setException hooks are
 * redirected to complete or completeExceptionally on this object, so get and dependent stages see
 * the result.
 */
package com.huawei.mateinfo.sdk.common.concurrent;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * CompletableFutureTask
 *
 */
@CommonAPI
public class CompletableFutureTask<V> extends CompletableFuture<V> implements RunnableFuture<V> {
    /**
     * target class
     */
    private final Object target;

    /**
     * futureTask delegate
     */
    private final FutureTask<V> delegate;

    /**
     * constructor of CompletableFutureTask with callable object
     *
     * @param callable callable
     */
    public CompletableFutureTask(Callable<V> callable) {
        target = callable;
        // Because set and setException are overridden, results and thrown exceptions go to this
        // CompletableFuture rather than being stored in the FutureTask.
        delegate = new FutureTask<V>(callable) {

            @Override
            protected void set(V result) {
                CompletableFutureTask.this.complete(result);
            }

            @Override
            protected void setException(Throwable t) {
                CompletableFutureTask.this.completeExceptionally(t);
            }
        };
    }

    /**
     * constructor of CompletableFutureTask with runnable object and result object
     *
     * @param runnable runnable
     * @param result result
     */
    public CompletableFutureTask(Runnable runnable, V result) {
        target = runnable;
        delegate = new FutureTask<V>(runnable, result) {

            @Override
            protected void setException(Throwable t) {
                CompletableFutureTask.this.completeExceptionally(t);
            }

            @Override
            protected void set(V result) {
                CompletableFutureTask.this.complete(result);
            }
        };
    }

    /**
     * Returns the wrapped Callable or Runnable as it was given.
     */
    public Object getTarget() {
        return target;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This object is cancelled only when the delegate cancel succeeds. A cancelled FutureTask
        // will not start the task on a later run.
        return delegate.cancel(mayInterruptIfRunning) && super.cancel(mayInterruptIfRunning);
    }

    @Override
    public void run() {
        // The task runs on the caller's thread. A thrown exception reaches completeExceptionally
        // through the delegate's setException.
        delegate.run();
    }
}
