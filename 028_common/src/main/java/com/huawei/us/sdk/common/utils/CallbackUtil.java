/*
 * Keeps a thread-safe registry of update callbacks by string key and runs the callback registered
 * for a key when asked. Registering a key again replaces the earlier callback.
 */
package com.huawei.us.sdk.common.utils;

import com.huawei.us.sdk.common.IUpdateCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CallbackUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CallbackUtil.class);

    private static final java.util.Map<String, IUpdateCallback> CALLBACK_MAP = new ConcurrentHashMap<>();

    private CallbackUtil() {

    }

    public static void registerCallback(String key, IUpdateCallback iUpdateCallback) {
        CALLBACK_MAP.put(key, iUpdateCallback);
    }

    public static boolean doCallback(String key, final java.util.Map<?, ?> paramMap) {
        // A null key throws NullPointerException here, because ConcurrentHashMap rejects null
        // keys.
        if (CALLBACK_MAP.containsKey(key)) {
            LOGGER.info("start to do {} callback function", key);
            return CALLBACK_MAP.get(key).doUpdate(paramMap);
        } else {
            LOGGER.info("no callback function, skip");
            // A key with no callback counts as success, so callers need not register one just to
            // proceed.
            return true;
        }
    }

}
