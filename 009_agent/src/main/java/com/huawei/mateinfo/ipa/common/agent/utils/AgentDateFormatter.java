package com.huawei.mateinfo.ipa.common.agent.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * AgentDateFormatter
 */
public class AgentDateFormatter {
    /**
     * Each pattern is turned into a new SimpleDateFormat per call, because that class keeps
     * mutable state and must not be shared between threads.
     */
    private static final String DEFAULT_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String EXECUTE_TIME = "yyyy-MM-dd HH:mm";

    private static final String TASK_LOG_TIME = "[yyyy/MM/dd,HH:mm:ss]";

    private static final String LOG_DATE_PATTERN = "yyyyMMddHHmmss";

    private static final String TIME_ZONE_UTC = "UTC";

    /**
     * 系统默认转换
     *
     * @param timeLong 毫秒时间
     * @return String
     */
    public static String defaultFormat(final Long timeLong) {
        return defaultFormat(timeLong, null);
    }

    /**
     * 系统默认转換
     *
     * @param timeLong 毫秒时间
     * @param timeZone 时区
     * @return 时间字符串
     */
    public static String defaultFormat(final Long timeLong, final TimeZone timeZone) {
        return format(timeLong, DEFAULT_TIME, timeZone);
    }

    /**
     * 通过utc转換
     *
     * @param timeLong 毫秒时间
     * @return 时间字符串
     */
    public static String defaultFormatUtc(final Long timeLong) {
        return format(timeLong, DEFAULT_TIME, TimeZone.getTimeZone(TIME_ZONE_UTC));
    }

    /**
     * 系统默认解析
     *
     * @param time 时间字符串
     * @return 毫秒时间
     * @throws ParseException 解析异常
     */
    public static long defaultParse(final String time) throws ParseException {
        // Parses in the JVM default time zone, so the same string gives different millis on hosts
        // in different zones.
        return new SimpleDateFormat(DEFAULT_TIME).parse(time).getTime();
    }

    /**
     * 系统默认解析
     *
     * @param time     时间字符串
     * @param timeZone 时区
     * @return 毫秒时间
     * @throws ParseException 解析异常
     */
    public static long defaultParse(final String time, final TimeZone timeZone) throws ParseException {
        SimpleDateFormat defaultFormatter = new SimpleDateFormat(DEFAULT_TIME);
        defaultFormatter.setTimeZone(timeZone);
        return defaultFormatter.parse(time).getTime();
    }

    /**
     * 系统默认解析
     *
     * @param time 时间字符串
     * @return 毫秒时间
     * @throws ParseException 解析异常
     */
    public static long defaultParseUtc(final String time) throws ParseException {
        // Used for license expiry: "2030-01-01 00:00:00" is read as midnight UTC, whatever the
        // host zone.
        return defaultParse(time, TimeZone.getTimeZone(TIME_ZONE_UTC));
    }

    /**
     * 执行时间格式化
     *
     * @param timeLong 毫秒时间
     * @return 时间字符串
     */
    public static String executeTimeFormat(final Long timeLong) {
        return executeTimeFormat(timeLong, null);
    }

    /**
     * 执行时间格式化
     *
     * @param timeLong 毫秒时间
     * @param timeZone 时区
     * @return 时间字符串
     */
    public static String executeTimeFormat(final Long timeLong, final TimeZone timeZone) {
        return format(timeLong, EXECUTE_TIME, timeZone);
    }

    /**
     * 历史格式化
     *
     * @param timeLong 毫秒时间
     * @param timeZone 时区
     * @return 时间字符串
     */
    public static String taskHisFormat(final Long timeLong, final TimeZone timeZone) {
        return format(timeLong, TASK_LOG_TIME, timeZone);
    }

    /**
     * 历史格式化
     *
     * @param timeLong 毫秒时间
     * @return 时间字符串
     */
    public static String taskHisFormat(final Long timeLong) {
        return taskHisFormat(timeLong, null);
    }

    /**
     * 日志日期字符串形式
     *
     * @param date 日期
     * @return 日志日期格式
     */
    public static String logDateFormat(final Long date) {
        return logDateFormat(date, null);
    }

    /**
     * 日志日期字符串形式
     *
     * @param date     日期
     * @param timeZone 时区
     * @return 日志日期格式
     */
    public static String logDateFormat(final Long date, final TimeZone timeZone) {
        return format(date, LOG_DATE_PATTERN, timeZone);
    }

    /**
     * 格式化
     *
     * @param timeLong  毫秒时间
     * @param formatStr 时间格式
     * @param timeZone  时区
     * @return 时间字符串
     */
    public static String format(final Long timeLong, final String formatStr, final TimeZone timeZone) {
        // timeLong is unboxed by new Date, so a null time throws NullPointerException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        // A null zone keeps the JVM default zone.
        if (Objects.nonNull(timeZone)) {
            formatter.setTimeZone(timeZone);
        }
        return formatter.format(new Date(timeLong));
    }
}
