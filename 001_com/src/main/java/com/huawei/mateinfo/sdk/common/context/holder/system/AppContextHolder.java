/*
 * A per-thread string-map holder in the "App" category. It starts with an empty map and gives each
 * child and each copy its own HashMap built from the parent's entries.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

import java.util.HashMap;
import java.util.Map;

public class AppContextHolder extends AbstractHolder<Map<String, String>> {
    @Override
    public String getHolderName() {
        return "APP_CONTEXT_HOLDER";
    }

    @Override
    protected Map<String, String> initialHolderValue() {
        return new HashMap();
    }

    @Override
    protected Map<String, String> childHolderValue(Map<String, String> parentValue) {
        // Copying means a child thread that adds a key leaves the parent's map with only its old
        // entries. A null parentValue would make this constructor throw NullPointerException.
        return new HashMap(parentValue);
    }

    @Override
    protected Map<String, String> copyHolder(Map<String, String> parentValue) {
        return new HashMap(parentValue);
    }

    public String getCategory() {
        return "App";
    }
}
