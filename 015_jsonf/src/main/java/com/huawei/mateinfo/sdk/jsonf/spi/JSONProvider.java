/*
 * Defines a pluggable backend that creates `IJSONObject` and `IJSONArray` instances from nothing,
 * from strings, objects, byte arrays or streams, always with a `JSONConfig`. It also recognises
 * and creates its own JSON null value. The static methods only forward to `JSONProviderManager`,
 * so any of them triggers that class's provider loading first.
 */
package com.huawei.mateinfo.sdk.jsonf.spi;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;

import java.io.InputStream;
import java.util.Enumeration;

public interface JSONProvider {

    /**
     * This is the key `JSONProviderManager` stores the provider under. A later provider with the
     * same namespace replaces an earlier one, and a null namespace cannot be stored in its map.
     */
    String getNameSpace();

    /**
     * Whether the given value represents a JSON null.
     *
     * @param v input
     * @return true if the value is a JSON null.
     */
    boolean isNullObject(Object v);

    Object createJSONNull();

    IJSONObject createJSONObject(JSONConfig jsonConfig);

    IJSONObject createJSONObject(JSONConfig jsonConfig, boolean ignoreCase);

    IJSONObject createJSONObject(JSONConfig jsonConfig, String jsonString);

    IJSONObject createJSONObject(JSONConfig jsonConfig, Object object);

    IJSONObject createJSONObject(JSONConfig jsonConfig, byte[] bytes);

    IJSONObject createJSONObject(JSONConfig jsonConfig, InputStream in);

    IJSONArray createJSONArray(JSONConfig jsonConfig);

    IJSONArray createJSONArray(JSONConfig jsonConfig, String jsonString);

    IJSONArray createJSONArray(JSONConfig jsonConfig, Object object);

    IJSONArray createJSONArray(JSONConfig jsonConfig, byte[] bytes);

    IJSONArray createJSONArray(JSONConfig jsonConfig, InputStream in);


    static void registerProvider(JSONProvider provider) {
        JSONProviderManager.registerProvider(provider);
    }

    static void deregisterProvider(JSONProvider provider) {
        JSONProviderManager.deregisterProvider(provider);
    }

    static Enumeration<JSONProvider> getRegisteredProviders() {
        return JSONProviderManager.getRegisteredProviders();
    }

    static boolean activeProvider(String namespace) {
        return JSONProviderManager.activeProvider(namespace);
    }

    static boolean deactiveProvider(String namespace) {
        return JSONProviderManager.deactiveProvider(namespace);
    }

    /**
     * Throws `NullPointerException` instead of returning null when no provider is active.
     */
    static JSONProvider getActiveProvider() {
        return JSONProviderManager.getActiveProvider();
    }

    /**
     * Throws `NullPointerException` for an unregistered namespace rather than returning null.
     */
    static JSONProvider getProvider(String namespace) {
        return JSONProviderManager.getProvider(namespace);
    }

}
