/*
 * Holds shared defaults: a list capacity of 10, UTC as the zone, UTF-8 as the charset, and a
 * minimum version string.
 */
package com.huawei.us.kcms.common.base.constant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * 公共常量类
 */
public class CommonConst {

    public static final int DEFAULT_CAPACITY = 10;

    /**
     * DateTimeUtil reads this zone for its current-time values and its formatted strings.
     */
    public static final ZoneId DEFAULT_ZONE_ID = ZoneOffset.UTC;

    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    public static final String MINIMUM_VERSION = "1.5.1";

}
