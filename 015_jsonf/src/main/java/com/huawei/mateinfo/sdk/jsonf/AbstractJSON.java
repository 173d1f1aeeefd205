/*
 * Shared base for the JSON object and array facades. It holds a config and a provider, and
 * translates values crossing between facade types and the provider-side IJSONObject/IJSONArray
 * delegates. Return conversions wrap provider results into a JSONObject or JSONArray bound to this
 * instance's provider. Input conversions unwrap facade arguments into delegates, re-parsing
 * through toString when the argument belongs to a different provider. The IfNotNull variants pass
 * null through, while the plain variants expect a non-null argument. Value processors are looked
 * up in the config before the library-wide registry.
 */
package com.huawei.mateinfo.sdk.jsonf;

import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProviderManager;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;

/**
 * Abstract class for both JSONObject and JSONArray, in order to share common
 * util methods for converting the input and output parameters from JSONF
 * domain object to delegate object, vise versa.
 */
public abstract class AbstractJSON implements JSONParent {

    final JSONConfig config;

    /**
     * Marked transient, so Java serialization leaves it out. Each constructor sets it, either from
     * its argument or from JSONProviderManager's active provider at construction time.
     */
    transient final JSONProvider provider;

    AbstractJSON() {
        this.config = new JSONConfig();
        this.provider = JSONProviderManager
                .getActiveProvider();
    }

    AbstractJSON(JSONConfig config) {
        this.config = config;
        this.provider = JSONProviderManager
                .getActiveProvider();
    }

    AbstractJSON(JSONProvider provider) {
        this.config = new JSONConfig();
        this.provider = provider;
    }

    AbstractJSON(JSONConfig config,
            JSONProvider provider) {
        this.config = config;
        this.provider = provider;
    }

    public JSONConfig getConfig() {
        return this.config;
    }

    JSONProvider getProvider() {
        return this.provider;
    }

    /**
     * Returns null for null input. Other values go through convertReturnValue, so scalars come
     * back unchanged.
     */
    protected Object convertReturnValueIfNotNull(Object value) {
        if (null == value) {
            return null;
        }
        return convertReturnValue(value);
    }
    
    /**
     * This method converts a return value from delegate spi object to JSONF
     * domain object.
     */
    protected Object convertReturnValue(Object value) {
        if (value instanceof IJSONObject) {
            return convertReturnJSONObject((IJSONObject) value);
        }

        if (value instanceof IJSONArray) {
            return convertReturnJSONArray((IJSONArray) value);
        }

        // the input value object is not object or array, return the original
        // object
        return value;
    }
    
    protected JSONArray convertReturnJSONArrayIfNotNull(IJSONArray value) {
        if (null == value) {
            return null;
        }
        return convertReturnJSONArray(value);
    }
    
    protected JSONArray convertReturnJSONArray(IJSONArray value) {
        // A value that is already a JSONArray is returned as is. Any other IJSONArray is wrapped
        // in a new JSONArray that uses this instance's provider.
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }else {
            // create new JSONArray with initialized delegate spi object
            return new JSONArray(this.provider, value);
        }
    }
    
    protected JSONObject convertReturnJSONObjectIfNotNull(IJSONObject value) {
        if (null == value) {
            return null;
        }
        return convertReturnJSONObject(value);
    }
    
    /**
     * No instanceof check is made here, so each call produces a new JSONObject wrapping the given
     * delegate.
     */
    protected JSONObject convertReturnJSONObject(IJSONObject value) {
        // create new JSONObject with initialized delegate spi object
        return new JSONObject(this.provider, value);
    }

    /**
     * Anything other than a JSONObject or JSONArray, including null, is returned unchanged.
     */
    protected Object convertInputValue(Object value) {
        if (value instanceof JSONObject) {
            return convertInputJSONObject((JSONObject) value);
        }
        
        if (value instanceof JSONArray) {
            return convertInputJSONArray((JSONArray) value);
        }
        
        return value;
    }
    
    protected IJSONArray convertInputJSONArrayIfNotNull(JSONArray value) {
        if (null == value) {
            return null;
        }
        return convertInputJSONArray(value);
    }
   
    protected IJSONArray convertInputJSONArray(JSONArray value) {
        // Providers are compared with equals. When they differ, the array is written to text and
        // parsed by this provider under this config, giving a separate copy. When they match, the
        // returned delegate is the very object the argument wraps.
        if (!value.provider.equals(this.provider)) {
            return this.provider.createJSONArray(this.config, value.toString());
        }else {
            return value.delegate;
        }
    }
    
    protected IJSONObject convertInputJSONObjectIfNotNull(JSONObject value) {
        if (null == value) {
            return null;
        }
        return convertInputJSONObject(value);
    }
    
    
    protected IJSONObject convertInputJSONObject(JSONObject value) {
        // Same rule as for arrays: a foreign provider means a re-parse, the same provider means
        // the wrapped delegate itself.
        if (!value.provider.equals(this.provider)) {
            return this.provider.createJSONObject(this.config, value.toString()); 
        }else {
            return value.delegate;
        }
    }
    
    /**
     * A processor registered in this instance's config for exactly this class takes precedence;
     * otherwise the lookup falls back to JSONUtils.
     */
    protected JSONValueProcessor getJSONValueProcessor(Class<?> clazz) {
        JSONValueProcessor processor = this.config.findJSONValueProcessor(clazz);
        if (null != processor) {
            return processor;
        }
        return JSONUtils.getJSONValueProcessor(clazz);
    }

}
