/*
 * A String-to-String HashMap under its own type. The map constructor copies the given entries, so
 * the new map and the source map then change independently.
 */
package com.huawei.mateinfo.sdk.common.context.support;

import java.util.HashMap;
import java.util.Map;

public class Context extends HashMap<String, String> {
    private static final long serialVersionUID = 7680059866455378027L;

    public Context() {
    }

    public Context(Map<String, String> contexts) {
        super(contexts);
    }

}
