/*
 * A per-thread string-map holder in the "Custom" category. It starts with an empty map and gives
 * each child and each copy its own HashMap.
 */
package com.huawei.mateinfo.sdk.common.context.holder.custom;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

import java.util.HashMap;
import java.util.Map;

public class CustomHolder extends AbstractHolder<Map<String, String>> {
    public String getCategory() {
        return "Custom";
    }

    @Override
    protected Map<String, String> initialHolderValue() {
        return new HashMap();
    }

    @Override
    protected Map<String, String> childHolderValue(Map<String, String> parentValue) {
        // Copies the parent's map, so puts made by a child do not reach the parent. A shallow copy
        // is enough because keys and values are immutable Strings.
        return new HashMap(parentValue);
    }

    @Override
    protected Map<String, String> copyHolder(Map<String, String> parentValue) {
        return new HashMap(parentValue);
    }

    @Override
    public String getHolderName() {
        return "CUSTOM_HOLDER";
    }
}
