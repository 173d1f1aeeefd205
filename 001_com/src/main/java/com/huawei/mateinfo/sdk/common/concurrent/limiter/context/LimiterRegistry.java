/*
 * Holds one process-wide registry that maps a resource type to its limiter, backed by a
 * ConcurrentHashMap so that threads can register and look up limiters concurrently.
 * ConcurrentHashMap rejects null keys and values by throwing NullPointerException.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.context;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestLimiter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LimiterRegistry {
    private static final Map<String, RequestLimiter> LIMITER_MAP = new ConcurrentHashMap<>();

    public static boolean containsKey(String resourceType) {
        return LIMITER_MAP.containsKey(resourceType);
    }

    /**
     * A second put for the same type replaces the earlier limiter.
     */
    public static void put(String resourceType, RequestLimiter limiter) {
        LIMITER_MAP.put(resourceType, limiter);
    }

    public static RequestLimiter get(String resourceType) {
        return LIMITER_MAP.get(resourceType);
    }

    /**
     * The returned set is a live view of the map and reflects later registrations.
     */
    public static Set<String> keySet() {
        return LIMITER_MAP.keySet();
    }
}
