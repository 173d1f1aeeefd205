/*
 * Date and time helpers pinned to UTC through CommonConst, plus conversions between java.time
 * values and JDBC date types. The conversion and formatting helpers return null for null input
 * instead of throwing.
 */
package com.huawei.us.kcms.common.base.util;

import com.huawei.us.kcms.common.base.constant.CommonConst;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

/**
 * 时间日期工具类
 */
public class DateTimeUtil {

    private DateTimeUtil() {
    }

    public static LocalDateTime now() {
        // Clearing the nanoseconds truncates to whole seconds, so two calls within the same second
        // compare equal.
        return LocalDateTime.now(CommonConst.DEFAULT_ZONE_ID).withNano(0);
    }

    public static LocalDate dateNow() {
        return LocalDate.now(CommonConst.DEFAULT_ZONE_ID);
    }

    public static Timestamp localDateTimeToSqlTimestamp(LocalDateTime localDateTime) {
        // Timestamp.valueOf keeps the field values, so the JDBC value shows the same wall-clock
        // time.
        return localDateTime != null ? java.sql.Timestamp.valueOf(localDateTime) : null;
    }

    public static java.sql.Date localDateToSqlDate(LocalDate localDate) {
        return localDate != null ? java.sql.Date.valueOf(localDate) : null;
    }

    public static LocalDate sqlDate2LocalDate(java.sql.Date date) {
        return Objects.isNull(date) ? null : date.toLocalDate();
    }

    public static LocalDateTime sqlTimestampToLocalDateTime(java.sql.Timestamp timestamp) {
        return Objects.isNull(timestamp) ? null : timestamp.toLocalDateTime();
    }

    public static String getDateTimeStr(LocalDateTime localDateTime) {
        // The zone is an offset, so the ISO text ends in Z with no bracketed region name.
        return Objects.isNull(localDateTime)
            ? null : localDateTime.atZone(CommonConst.DEFAULT_ZONE_ID).format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
    }

    public static String getDateStr(LocalDate localDate) {
        // The date is placed at midnight UTC, so the text ends in T00:00Z.
        return Objects.isNull(localDate)
            ? null : localDate.atStartOfDay(CommonConst.DEFAULT_ZONE_ID).format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
    }

    /**
     * Unlike the other helpers this one has no null guard, so both arguments must be non-null.
     */
    public static LocalDateTime dateToLocalDateTime(java.util.Date date, ZoneId zoneId) {
        return date.toInstant().atZone(zoneId).toLocalDateTime();
    }

}
