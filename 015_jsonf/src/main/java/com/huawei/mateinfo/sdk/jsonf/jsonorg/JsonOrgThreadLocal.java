/*
 * Holds one JSONConfig per thread, set and read through static calls. clear removes the entry so a
 * pooled thread does not carry it into later work.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;

public abstract class JsonOrgThreadLocal {

    private static final ThreadLocal<JSONConfig> JSON_CONFIG = new ThreadLocal<JSONConfig>();

    public static JSONConfig get() {
        return JSON_CONFIG.get();
    }
    
    public static void set(JSONConfig config) {
        JSON_CONFIG.set(config);
    }
    
    public static void clear() {
        JSON_CONFIG.remove();
    }
    
    public static boolean isKeepRawString() {
        JSONConfig config = JSON_CONFIG.get();
        if (null != config) {
            return config.isKeepRawString();
        }
        
        // Defaults to false when this thread has no config.
        return false;
    }
}
