/*
 * A base context that holds string key-value pairs in one map, plus a link to a parent context.
 */
package com.huawei.mateinfo.sdk.common.context.hierarchy;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * MateInfo 分层上下文基类
 */
@CommonAPI
public class HierarchyContext {
    /**
     * The parent is only stored here: getValue never looks at it, so lookups stay local to this
     * level.
     */
    private HierarchyContext parent;
    private Map<String, String> context = new HashMap();

    public HierarchyContext() {
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes through either reference are
     * seen by both. A null map makes getValue and putValue throw NullPointerException.
     */
    public HierarchyContext(Map<String, String> context) {
        this.context = context;
    }

    public void setParent(HierarchyContext parent) {
        this.parent = parent;
    }

    public HierarchyContext getParent() {
        return this.parent;
    }

    public Map<String, String> getContext() {
        return this.context;
    }

    public void setContext(Map<String, String> context) {
        this.context = context;
    }

    public String getValue(String key) {
        return this.context.get(key);
    }

    public void putValue(String key, String value) {
        this.context.put(key, value);
    }
}
