/*
 * A System-category string holder named LOCALE_HOLDER that holds an empty string until it is set.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

public final class LocaleHolder extends AbstractSystemHolder {
    public LocaleHolder() {
    }

    @Override
    public String getHolderName() {
        return "LOCALE_HOLDER";
    }
}
