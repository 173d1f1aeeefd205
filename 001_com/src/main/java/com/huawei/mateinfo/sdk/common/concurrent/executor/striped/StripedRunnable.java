package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

/**
 * The runnable for striped.
 */
public interface StripedRunnable
        extends Runnable, StripedObject {

}
