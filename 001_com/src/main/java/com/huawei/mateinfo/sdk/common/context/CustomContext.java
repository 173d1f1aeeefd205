/*
 * Free-form string key-value context backed by a single holder's map. Reads and writes all go to
 * the map the holder returns, and clearAll destroys the holder instead of removing keys one by
 * one.
 */
package com.huawei.mateinfo.sdk.common.context;

import com.huawei.mateinfo.sdk.common.context.holder.Holder;
import com.huawei.mateinfo.sdk.common.context.holder.custom.CustomHolder;

import java.util.Collections;
import java.util.Map;

/**
 * custom context
 *
 */
public class CustomContext {

    private Holder<Map<String, String>> customHolder = new CustomHolder();

    public boolean has(String key) {
        return customHolder.getValue().containsKey(key);
    }

    public String get(String key) {
        return customHolder.getValue().get(key);
    }

    public void set(String key, String value) {
        customHolder.getValue().put(key, value);
    }

    public void clear(String key) {
        customHolder.getValue().remove(key);
    }

    public void putAll(Map<String, String> values) {
        customHolder.getValue().putAll(values);
    }

    public void clearAll() {
        customHolder.destroy();
    }

    public Map<String, String> getAll() {
        // Read-only view: callers cannot modify the context through it, but later changes to the
        // underlying map show through.
        return Collections.unmodifiableMap(customHolder.getValue());
    }

    public boolean isEmpty() {
        return customHolder.getValue().isEmpty();
    }

}
