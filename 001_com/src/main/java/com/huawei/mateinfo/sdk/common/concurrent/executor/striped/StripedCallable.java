package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import java.util.concurrent.Callable;

/**
 * The callable for striped.
 *
 * @param <V> return type.
 */
public interface StripedCallable<V>
        extends Callable<V>, StripedObject {

}
