package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

/**
 * Striped Runnable Object Interface.
 * If the submitted task or callable extends this interface, it is guaranteed to use the same
 * stripe for execution.
 */
public interface StripedObject {

    /**
     * Returns the stripe key for this object.
     * The key's {@code hashCode()} is used to find a specific stripe.
     * Different keys may map to the same striped thread.
     *
     * @return striped key, must not be null
     */
    String getStripe();
}
