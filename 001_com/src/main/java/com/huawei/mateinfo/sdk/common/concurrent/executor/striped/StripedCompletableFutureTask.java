/*
 * A CompletableFutureTask that also carries a stripe key, so when it is handed to
 * StripedExecutorService, that key, not a random pick, selects the stripe thread that runs it.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import com.huawei.mateinfo.sdk.common.concurrent.CompletableFutureTask;

import java.util.concurrent.Callable;

/**
 * The striped completable future task for {@link StripedExecutorService}.
 */
public class StripedCompletableFutureTask<V>
        extends CompletableFutureTask<V>
        implements StripedObject {

    private String stripe = "";

    public StripedCompletableFutureTask(Callable<V> callable) {
        super(callable);
    }

    public StripedCompletableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    public StripedCompletableFutureTask(String stripe, Callable<V> callable) {
        super(callable);
        this.stripe = stripe;
    }

    public StripedCompletableFutureTask(String stripe, Runnable runnable, V result) {
        super(runnable, result);
        this.stripe = stripe;
    }

    @Override
    public String getStripe() {
        return stripe;
    }

    /**
     * The executor reads the key when the task is submitted or executed, so a change made after
     * that does not move the task to another stripe.
     */
    public void setStripe(String stripe) {
        this.stripe = stripe;
    }

}
