/*
 * A base for string holders in the "Request" category, whose initial value is "" rather than null.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

public abstract class AbstractRequestHolder extends AbstractHolder<String> {
    public String getCategory() {
        return "Request";
    }

    @Override
    protected String initialHolderValue() {
        return "";
    }
}
