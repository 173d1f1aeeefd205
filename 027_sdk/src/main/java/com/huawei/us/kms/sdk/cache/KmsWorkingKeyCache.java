/*
 * Keeps working-key query results in a process-wide Caffeine cache so repeated lookups by ID or
 * alias can be answered locally. put stores each result twice, under an "id-version" key and an
 * "alias-version" key, and getCacheKey builds the matching key from a request, asking
 * KmsWorkingKeyMetaInfoLoader for the latest version when none is given. Callers get a key from
 * getCacheKey and then call getIfPresent; an empty key means no lookup key could be built. The
 * cache is created once when the class loads, sized and timed from SdkConfig.
 */
package com.huawei.us.kms.sdk.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.sdk.common.KmsSdkConst;
import com.huawei.us.kms.sdk.scheduler.KmsWorkingKeyMetaInfoLoader;
import com.huawei.us.sdk.common.config.SdkConfig;
import com.huawei.us.sdk.common.utils.CaffeineCacheUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Caffeine实现working key的Cache缓存
 * @Classname KmsWorkingKeyCache
 */
public class KmsWorkingKeyCache {
    private static final Logger log = LoggerFactory.getLogger(KmsWorkingKeyCache.class);

    private static final Cache<String, WorkingKeyQueryDto> WORKING_KEY_CACHE;

    static {
        // Size and expiry come from SdkConfig with defaults 10000 and 3600; a non-numeric setting
        // makes parseInt throw during class initialisation, so the class cannot load.
        int cacheSize = Integer.parseInt(SdkConfig.getStringValueByName(KmsSdkConst.CAFFEINECACHE_SIZE, "10000"));
        int expireTime = Integer.parseInt(SdkConfig.getStringValueByName(KmsSdkConst.CAFFEINECACHE_EXPRIE_TIME, "3600"));
        WORKING_KEY_CACHE = CaffeineCacheUtil.createCache(cacheSize, expireTime);
    }

    @SuppressWarnings("all")
    private KmsWorkingKeyCache() {
        // do nothing
    }

    public static WorkingKeyQueryDto getIfPresent(String key) {
        return WORKING_KEY_CACHE.getIfPresent(key);
    }

    public static void put(WorkingKeyQueryDto workingKeyQueryDto) {
        if (Objects.isNull(workingKeyQueryDto)) {
            log.error("working key is null");
            return;
        }
        // Both entries point to the same object, so for version 3 a lookup by "k1-3" (ID) and one
        // by "pay-3" (alias) return the same DTO.
        String idCacheKey = format(workingKeyQueryDto.getId(), workingKeyQueryDto.getVersion().toString());
        String aliasCacheKey = format(workingKeyQueryDto.getAlias(), workingKeyQueryDto.getVersion().toString());
        WORKING_KEY_CACHE.put(idCacheKey, workingKeyQueryDto);
        WORKING_KEY_CACHE.put(aliasCacheKey, workingKeyQueryDto);
        log.debug("CaffeineCacheUtil Cache PUT: cache a new workKeyDto with \"{}\"", workingKeyQueryDto);
    }

    public static String getCacheKey(WorkingKeyIdWithVersion workKeyIdWithVersion) {
        Integer version = workKeyIdWithVersion.getVersion();
        if (Objects.isNull(version)) {
            // 在Cache中，key由工作密钥的ID(alias)参数与version共同组成。
            version = KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias(workKeyIdWithVersion.getAlias());
            // A -1 from the loader means no version is known for the alias; returning "" tells the
            // caller no key could be built.
            if (-1 == version) {
                log.debug("workKeyIdWithVersion: version is null");
                return "";
            }
        }
        // The ID wins over the alias when both are set, matching the ID-keyed entry that put
        // writes.
        if (StringUtils.isNotEmpty(workKeyIdWithVersion.getId())) {
            return format(workKeyIdWithVersion.getId(), version.toString());
        }else if (StringUtils.isNotEmpty(workKeyIdWithVersion.getAlias())) {
            return format(workKeyIdWithVersion.getAlias(), version.toString());
        }else {
            log.error("workKeyIdWithVersion: neither id nor alias is null");
            return "";
        }
    }

    /**
     * Joins with "-", so ("k1", "3") becomes "k1-3".
     */
    private static String format(String ... params) {
        return String.join("-", params);
    }
}
