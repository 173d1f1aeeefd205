package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import com.huawei.mateinfo.sdk.common.context.thread.CommonCallable;

/**
 * The callable task for {@link StripedExecutorService}.
 */
public abstract class StripedCommonCallable<V>
        extends CommonCallable<V>
        implements StripedCallable<V> {
}
