/*
 * A contract for a named, categorised holder whose value can be set, read and destroyed.
 */
package com.huawei.mateinfo.sdk.common.context.holder;

public interface Holder<T> {
    String getKey();

    String getCategory();

    String getHolderName();

    void setValue(T value);

    T getValue();

    void destroy();
}
