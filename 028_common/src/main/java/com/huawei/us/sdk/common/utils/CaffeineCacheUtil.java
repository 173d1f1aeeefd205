/*
 * Supplies two process-wide Caffeine caches keyed by string, plus a factory for new caches with a
 * chosen size and lifetime. The general cache drops an entry one hour after it is written. The
 * second cache drops an entry after ten minutes without a read or write. Both caches hold at most
 * 10000 entries, and each can be emptied on demand.
 */
package com.huawei.us.sdk.common.utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

public final class CaffeineCacheUtil {
    private static Cache<String, Object> caffeineCache =
            Caffeine.newBuilder()
                    .expireAfterWrite(Long.parseLong("3600"), TimeUnit.SECONDS)
                    .maximumSize(Long.parseLong("10000"))
                    .build();
    private static Cache<String, Object> caffeineCachePms =
            Caffeine.newBuilder()
                    .expireAfterAccess(Long.parseLong("600"), TimeUnit.SECONDS)
                    .maximumSize(Long.parseLong("10000"))
                    .build();

    private CaffeineCacheUtil() {}

    /**
     * The TTL is in seconds and counts from each write. A size of 0 evicts entries right after
     * they are added, and a negative value makes Caffeine throw IllegalArgumentException.
     */
    public static <K, V> Cache<K, V> createCache(int cacheSize, int cacheTtl) {
        return Caffeine.newBuilder()
            .expireAfterWrite(cacheTtl, TimeUnit.SECONDS)
            .maximumSize(cacheSize)
            .build();
    }

    public static Cache<String, Object> getCache() {
        return caffeineCache;
    }

    public static Cache<String, Object> getCachePms() {
        return caffeineCachePms;
    }

    public static void cleanCache() {
        if (null != caffeineCache) {
            caffeineCache.invalidateAll();
        }
    }

    public static void cleanCachePms() {
        if (null != caffeineCachePms) {
            caffeineCachePms.invalidateAll();
        }
    }
}
