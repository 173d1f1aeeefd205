package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import java.util.concurrent.BlockingQueue;

/**
 * A store queue factory to provide a std queue.
 */
public interface StripeQueueFactory {

    /**
     * Creates a standard queue.
     *
     * @return must return a blocking queue.
     */
    BlockingQueue<Runnable> newStripeQueue();
}
