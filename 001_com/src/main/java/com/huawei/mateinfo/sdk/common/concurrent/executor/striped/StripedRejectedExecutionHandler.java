package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

/**
 * A handler called when queue capacity is reached for an stripe.
 */
public interface StripedRejectedExecutionHandler {

    /**
     * Method called when queue capacity is reached for an stripe.
     *
     * @param task   <code>Runnable</code> object to be queued
     * @param stripe stripe would have queued this <code>Runnable</code>
     */
    void rejectedExecution(Runnable task, Stripe stripe);
}
