/*
 * A hierarchy context whose only preset entry records whether a call came from an app or a
 * service.
 */
package com.huawei.mateinfo.sdk.common.context.hierarchy;

import com.huawei.mateinfo.sdk.common.context.support.ContextConstant;

public class AppInvokeHierarchyContext extends HierarchyContext {
    public AppInvokeHierarchyContext() {
    }

    /**
     * true stores "true" under the app-invoke key and false stores "false". The no-arg constructor
     * stores nothing, so reading that key then returns null.
     */
    public AppInvokeHierarchyContext(boolean appInvoke) {
        if (appInvoke) {
            this.putValue(ContextConstant.CONTEXT_KEY_APP_INVOKE, ContextConstant.CONTEXT_VALUE_INVOKE_FROM_APP);
        } else {
            this.putValue(ContextConstant.CONTEXT_KEY_APP_INVOKE, ContextConstant.CONTEXT_VALUE_INVOKE_FROM_SERVICE);
        }
    }
}
