package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import com.huawei.mateinfo.sdk.common.context.thread.CommonRunnable;

/**
 * The runnable task for {@link StripedExecutorService}.
 */
public abstract class StripedCommonRunnable
        extends CommonRunnable
        implements StripedRunnable {
}
