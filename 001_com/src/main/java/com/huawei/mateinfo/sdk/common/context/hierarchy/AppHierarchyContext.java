/*
 * Builds a hierarchy context preset with an app name, a module name and an invoke flag.
 */
package com.huawei.mateinfo.sdk.common.context.hierarchy;

import com.huawei.mateinfo.sdk.common.context.support.ContextConstant;

public class AppHierarchyContext extends HierarchyContext {
    public AppHierarchyContext() {
    }

    /**
     * Puts three entries; the invoke entry is always the service value "false", whatever the
     * arguments are.
     */
    public AppHierarchyContext(String currentApp, String currentModule) {
        this.putValue(ContextConstant.CONTEXT_KEY_APP_NAME, currentApp);
        this.putValue(ContextConstant.CONTEXT_KEY_APP_MODULE, currentModule);
        this.putValue(ContextConstant.CONTEXT_KEY_APP_INVOKE, ContextConstant.CONTEXT_VALUE_INVOKE_FROM_SERVICE);
    }
}
