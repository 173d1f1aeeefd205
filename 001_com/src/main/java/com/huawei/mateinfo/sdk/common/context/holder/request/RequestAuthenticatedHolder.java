/*
 * A per-thread Boolean holder in the "Request" category named "Authenticated". It starts at false
 * rather than null, so a fresh read can be unboxed without a NullPointerException.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

public class RequestAuthenticatedHolder extends AbstractHolder<Boolean> {
    public String getCategory() {
        return "Request";
    }

    @Override
    public String getHolderName() {
        return "Authenticated";
    }

    @Override
    protected Boolean initialHolderValue() {
        return false;
    }
}
