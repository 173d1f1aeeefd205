/*
 * A per-thread string-map holder in the "Hierarchy" category. It starts with an empty map and
 * gives each child and each copy its own HashMap built from the parent's entries.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

import java.util.HashMap;
import java.util.Map;

public class HierarchyContextHolder extends AbstractHolder<Map<String, String>> {
    public HierarchyContextHolder() {
    }

    public String getHolderName() {
        return "HIERARCHY_CONTEXT_HOLDER";
    }

    protected Map<String, String> initialHolderValue() {
        return new HashMap();
    }

    /**
     * The child shares no map with the parent, so a child's puts stay local to it. A null
     * parentValue makes new HashMap throw NullPointerException.
     */
    protected Map<String, String> childHolderValue(Map<String, String> parentValue) {
        return new HashMap(parentValue);
    }

    protected Map<String, String> copyHolder(Map<String, String> parentValue) {
        return new HashMap(parentValue);
    }

    public String getCategory() {
        return "Hierarchy";
    }
}
