/*
 * Applies a hierarchy context for a bounded scope. withContextInScope saves the current values of
 * the keys it will overwrite and merges the new entries into both the hierarchy and app context
 * maps. It returns a Closeable whose close writes the saved values back into both maps, so it fits
 * a try-with-resources block.
 */
package com.huawei.mateinfo.sdk.common.context;

import com.huawei.mateinfo.sdk.common.context.hierarchy.HierarchyContext;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/**
 * 层次调用上下文上下文管理类
 *
 */
public abstract class HierarchyContextManager {
    public static ScopedHierarchyContext withContextInScope(HierarchyContext context) {
        Map<String, String> currentContext = ContextManager.getCurrentHierarchyContext();
        Map<String, String> backupContext = new HashMap<>();
        for (String key : context.getContext().keySet()) {
            // Keys that were absent before are saved as null, so close puts null values back
            // rather than removing those keys.
            backupContext.put(key, currentContext.get(key));
        }
        ContextManager.getSystemContext().putHierarchyContext(context.getContext());
        ContextManager.getSystemContext().putAppContext(context.getContext());
        return new ScopedHierarchyContext(backupContext);
    }

    public static final class ScopedHierarchyContext implements Closeable {
        private Map<String, String> backupContext;

        public ScopedHierarchyContext(Map<String, String> backupContext) {
            this.backupContext = backupContext;
        }

        @Override
        public void close() {
            ContextManager.getSystemContext().putHierarchyContext(backupContext);
            ContextManager.getSystemContext().putAppContext(backupContext);
        }
    }
}
