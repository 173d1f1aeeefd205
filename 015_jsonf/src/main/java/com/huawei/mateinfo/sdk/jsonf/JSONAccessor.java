/*
 * Static accessors that let code outside this package, such as the databind deserializers, read
 * the delegate, provider and config fields of JSONObject and JSONArray. Each method returns the
 * field itself rather than a copy.
 */
package com.huawei.mateinfo.sdk.jsonf;

import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;

/**
 * Utility class for getting package-private fields.
 */
public abstract class JSONAccessor {
    
    public static IJSONObject getDelegate(JSONObject jsonObject) {
        return jsonObject.delegate;
    }
    
    public static IJSONArray getDelegate(JSONArray jsonArray) {
        return jsonArray.delegate;
    }
    
    /**
     * The deserializers use this to obtain the provider's null value for JSON null tokens.
     */
    public static JSONProvider getJSONProvider(JSONObject jsonObject) {
        return jsonObject.provider;
    }
    
    public static JSONProvider getJSONProvider(JSONArray jsonArray) {
        return jsonArray.provider;
    }
    
    public static JSONConfig getJSONConfig(JSONObject jsonObject) {
        return jsonObject.config;
    }
    
    public static JSONConfig getJSONConfig(JSONArray jsonArray) {
        return jsonArray.config;
    }

}
