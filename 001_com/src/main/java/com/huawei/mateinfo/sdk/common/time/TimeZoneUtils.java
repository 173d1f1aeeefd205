/*
 * Turns zone strings into normalized ZoneId and TimeZone values and compares zones by their
 * normalized form. getZoneId returns the system default for blank input and otherwise looks the
 * string up in a cache. On a miss the cache loader calls toTimeZone, which rewrites offset
 * shorthands into GMT forms before Java parses them.
 */
package com.huawei.mateinfo.sdk.common.time;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.time.ZoneId;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * 带时区的工具类
 */
@CommonAPI
@Slf4j
public abstract class TimeZoneUtils {
    /** 默认时区 */
    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

    /** 默认时区 */
    public static final ZoneId DEFAULT_ZONE_ID = ZoneId.systemDefault().normalized();

    /** utc时区 */
    public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

    /** utc时区 */
    public static final ZoneId ZONE_ID_UTC = ZoneId.of("UTC").normalized();

    /**
     * 时区缓存
     */
    private static final LoadingCache<String, ZoneId> ZONE_ID_CACHE =
            CacheBuilder.newBuilder().initialCapacity(10).build(new CacheLoader<String, ZoneId>() {
                @Override
                public ZoneId load(String key) {
                    // Normalizing turns a fixed-offset zone into a ZoneOffset, so "+08:00" is
                    // stored as the offset +08:00.
                    return TimeZoneUtils.toTimeZone(key).toZoneId().normalized();
                }
            });

    /**
     * 根据时区标识获取时区对象
     */
    public static TimeZone getTimeZone(String zoneId) {
        // The TimeZone is rebuilt from the cached ZoneId on every call.
        return TimeZone.getTimeZone(getZoneId(zoneId));
    }

    /**
     * 根据时区标识获取ZoneId对象
     */
    public static ZoneId getZoneId(String zoneId) {
        // 不传值，则默认为值当前设备的默认时区
        if (StringUtils.isBlank(zoneId)) {
            return DEFAULT_ZONE_ID;
        }

        try {
            // Keys are the raw strings, so "+08:00" and "GMT+08:00" are cached separately but
            // resolve to equal values.
            return ZONE_ID_CACHE.get(zoneId);
        } catch (ExecutionException e) {
            // If the loader fails, the error is logged and the default zone is returned.
            log.error("Failed to get time zone by zone id {}.", zoneId, e);
            return DEFAULT_ZONE_ID;
        }
    }

    /**
     * 比较2个时区是否相等，真实比较规则：将时区的偏移量转换成相同模式，再进行比较
     */
    public static boolean equals(TimeZone source, TimeZone target) {
        if (null == source && null == target) {
            return true;
        }

        if (null == source || null == target) {
            return false;
        }

        // TimeZone.equals needs matching IDs and rules, so zones that differ only in spelling fall
        // through to the normalized comparison.
        if (source.equals(target)) {
            return true;
        }

        return equalsInternal(source.toZoneId(), target.toZoneId());
    }

    /**
     * 比较2个时区是否相等，真实比较规则：将时区的偏移量转换成相同模式，再进行比较
     */
    public static boolean equals(ZoneId source, ZoneId target) {
        if (null == source && null == target) {
            return true;
        }

        if (null == source || null == target) {
            return false;
        }

        return equalsInternal(source, target);
    }

    private static boolean equalsInternal(ZoneId source, ZoneId target) {
        boolean result = source.equals(target);
        if (result) {
            return true;
        }

        // For example, ZoneId.of("UTC") and ZoneOffset.UTC differ by equals() but both normalize
        // to Z.
        return source.normalized().equals(target.normalized());
    }

    private static TimeZone toTimeZone(String zoneId) {
        // 不传值，则默认为值当前设备的默认时区
        if (StringUtils.isBlank(zoneId)) {
            return TimeZone.getDefault();
        }
        // "+05:30" becomes "GMT+05:30" and "UTC-03:00" becomes "GMT-03:00", because
        // TimeZone.getTimeZone accepts offsets only in the GMT form.
        if (zoneId.startsWith("+") || zoneId.startsWith("-")) {
            zoneId = "GMT" + zoneId;
        } else if (zoneId.startsWith("UTC+") || zoneId.startsWith("UTC-")) {
            zoneId = "GMT" + zoneId.replace("UTC", "");
        } else if (zoneId.equals("Z")) {
            zoneId = "UTC";
        }
        // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a bad string
        // resolves to offset zero.
        return TimeZone.getTimeZone(zoneId);
    }
}
