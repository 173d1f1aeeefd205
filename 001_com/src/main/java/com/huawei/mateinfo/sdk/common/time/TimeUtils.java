package com.huawei.mateinfo.sdk.common.time;

import static com.huawei.mateinfo.sdk.common.time.TimeZoneUtils.DEFAULT_TIME_ZONE;
import static com.huawei.mateinfo.sdk.common.time.TimeZoneUtils.DEFAULT_ZONE_ID;
import static com.huawei.mateinfo.sdk.common.time.TimeZoneUtils.ZONE_ID_UTC;
import static com.huawei.mateinfo.sdk.common.time.TimeZoneUtils.getZoneId;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.reflect.TypeToken;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that makes it easy to convert between Calendar, Date, Long, String and Timestamp,
 * and to make time zone conversion easier.
 *
 */
@CommonAPI
public abstract class TimeUtils {
    public static final String STANDARD_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 非规范时间格式, 用于宽松解析.
     */
    public static final String STANDARD_DATETIME_FORMAT_FLEX = "yyyy-M-d H:m:s";

    public static final String STANDARD_DATE_FORMAT = "yyyy-MM-dd";

    public static final String STANDARD_TIME_FORMAT = "HH:mm:ss";


    public static final String STANDARD_DATE_FORMAT_FLEX = "yyyy-M-d";

    public static final String STANDARD_TIME_FORMAT_FLEX = "H:m:s";

    public static final DateTimeFormatter STANDARD_DATETIME_FORMATTER = DateTimeFormatter.ofPattern(STANDARD_DATETIME_FORMAT);


    public static final DateTimeFormatter STANDARD_DATETIME_FORMATTER_FLEX = DateTimeFormatter
            .ofPattern(STANDARD_DATETIME_FORMAT_FLEX);

    public static final DateTimeFormatter STANDARD_DATE_FORMATTER_FLEX = DateTimeFormatter.ofPattern(STANDARD_DATE_FORMAT_FLEX);

    public static final DateTimeFormatter STANDARD_TIME_FORMATTER_FLEX = DateTimeFormatter.ofPattern(STANDARD_TIME_FORMAT_FLEX);

    /**
     * 夏令时后缀
     */
    private static final String DST_SUFFIX = "DST";

    /**
     * 空格
     */
    private static final String WHITE_SPACHE = " ";

    private static final Table<Class<?>, Class<?>, TimeConverterAdapter> CONVERTERS = HashBasedTable.create();

    private static final Table<Class<?>, Class<?>, TimeConverterAdapter> MAPPINGS_CONVERTERS = HashBasedTable.create();

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeUtils.class);

    static {
        // 注册Instant转其他的转换器
        registerConverter(new InstantToLongConverter());
        registerConverter(new InstantToOffsetDateTimeConverter());
        registerConverter(new InstantToZonedDateTimeConverter());

        // 注册OffsetDateTime转其他类型的转换器
        registerConverter(new OffsetDateTimeToLocalDateConverter());
        registerConverter(new OffsetDateTimeToLocalTimeConverter());
        registerConverter(new OffsetDateTimeToLocalDateTimeConverter());
        registerConverter(new OffsetDateTimeToZonedDateTimeConverter());
        registerConverter(new OffsetDateTimeToInstantConverter());
        registerConverter(new OffsetDateTimeToLongConverter());
        registerConverter(new OffsetDateTimeToCalendarConverter());
        registerConverter(new OffsetDateTimeToDateConverter());
        registerConverter(new OffsetDateTimeToStringConverter());
        registerConverter(new OffsetDateTimeToTimestampConverter());

        // 注册ZonedDateTime转其他类型的转换器
        registerConverter(new ZonedDateTimeToLocalDateConverter());
        registerConverter(new ZonedDateTimeToLocalTimeConverter());
        registerConverter(new ZonedDateTimeToLocalDateTimeConverter());
        registerConverter(new ZonedDateTimeToOffsetDateTimeConverter());
        registerConverter(new ZonedDateTimeToInstantConverter());
        registerConverter(new ZonedDateTimeToCalendarConverter());
        registerConverter(new ZonedDateTimeToDateConverter());
        registerConverter(new ZonedDateTimeToLongConverter());
        registerConverter(new ZonedDateTimeToTimestampConverter());
        registerConverter(new ZonedDateTimeToStringConverter());

        // 注册LocalDateTime转其他类型的转换器
        registerConverter(new LocalDateTimeToLocalDateConverter());
        registerConverter(new LocalDateTimeToLocalTimeConverter());

        // 注册Calendar转其他类型的转换器
        registerConverter(new CalendarToZonedDateTimeConverter());
        registerConverter(new CalendarToOffsetDateTimeConverter());
        registerConverter(new CalendarToLocalDateConverter());
        registerConverter(new CalendarToLocalTimeConverter());
        registerConverter(new CalendarToLocalDateTimeConverter());
        registerConverter(new CalendarToInstantConverter());
        registerConverter(new CalendarToStringConverter());
        registerConverter(new CalendarToCalendarConverter());

        // 注册Long转其他类型的转换器
        registerConverter(new LongToStringConverter());
        registerConverter(new LongToInstantConverter());
        registerConverter(new LongToCalendarConverter());

        // 注册Date转其他类型的转换器
        registerConverter(new DateToCalendarConverter());

        // 注册Timestamp转其他类型的转换器
        registerConverter(new TimestampToCalendarConverter());

        // 注册String转其他类型的转换器
        registerConverter(new StringToStringConverter());
        registerConverter(new StringToCalendarConverter());
        registerConverter(new StringToZonedDateTimeConverter());
    }

    /**
     * register time converter.
     * eg: the code as follows will register a instant to long converter just like the inner
     * static code above the methods.
     * <pre class="code">
     * {@code
     *      TimeUtils.registerConverter(new InstantToLongConverter());
     *      // other code
     * }
     * </pre>
     * but the registration must conform to the following two principles, otherwise it will probably
     * not work or throw an exception:
     * <ol>
     *   <li>S/T cannot be object.
     *       <ul>  <li>register Object or subclass of Object as S is not forbidden but will
     *           cause register thousands of converter (in the worst case) to support the S.
     *                 e.g. ZonedDateTimeToObjectConverter is forbidden. </li>
     *             <li>register Object or subclass of Object as T is forbidden,
     *                 you will have to explicitly specify the result of the function call to T
     *                 when using the TimeUtils.convertTime method above, especially in chain
     *                 calls.</li>
     *       </ul>
     *   </li>
     *   <li>"S to T Converter" can not exist before register.
     *       <ul>  <li>eg. you have registered a ZonedDateTimeToObjectConverter,
     *                 you have to delete the ZonedDateTimeToObjectConverter before you register
     *                 ZonedDateTimeToLocalDateConverter(reasons can be found in principle 1).</li>
     *       </ul>
     *   </li>
     * </ol>
     *
     * @param converter time converter
     */
    public static void registerConverter(TimeConverter<?, ?> converter) {
        // The generic types are read from the converter's class through the TimeConverter
        // supertype. A raw or lambda converter resolves to type variables or Object and is stored
        // under that raw type.
        TypeToken<?> token = TypeToken.of(converter.getClass()).getSupertype(TimeConverter.class);

        TypeToken<?> resolvedSource = token.resolveType(TimeConverter.class.getTypeParameters()[0]);
        TypeToken<?> resolvedTarget = token.resolveType(TimeConverter.class.getTypeParameters()[1]);

        // Converters whose S or T cannot be resolved are dropped silently rather than rejected
        // with an error.
        if (resolvedSource == null || resolvedTarget == null) {
            return;
        }

        Class<?> sourceType = resolvedSource.getRawType();
        Class<?> targetType = resolvedTarget.getRawType();
        if (sourceType == null || targetType == null) {
            return;
        }

        // A later registration for the same source and target replaces the earlier one. Entries
        // already cached in MAPPINGS_CONVERTERS are not cleared, so lookups that resolved through
        // the hierarchy may keep using an older converter.
        CONVERTERS.put(sourceType, targetType, new TimeConverterAdapter(sourceType, targetType, converter));
    }

    /**
     * 将一个标准格式的时间字符串转换为边云对应格式时间字符串.
     *
     * @param standardTime     标准格式时间, yyyy-MM-dd HH:mm:ss
     * @param customTimeFormat 用户自定义时间格式, eg: yyyy-MM-dd HH:mm:ss
     *
     * @return String
     */
    public static String standard2Custom(String standardTime, String customTimeFormat) {
        // When the target format is the standard one the input is returned untouched, with no
        // parsing and no DST handling, so malformed input passes through unchecked.
        if (StringUtils.equals(customTimeFormat, STANDARD_DATETIME_FORMAT)) {
            return standardTime;
        }

        // 试图去夏令时后缀
        Pair<String, String> pair = divideTimeWithDSTSuffix(standardTime);

        // 解析一个标准字符串
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(pair.getLeft(), STANDARD_DATETIME_FORMATTER.withZone(ZONE_ID_UTC));

        // 使用用户自定义格式转换
        String result = zonedDateTime.format(DateTimeFormatter.ofPattern(customTimeFormat));

        // 再加上夏令时后缀
        if (StringUtils.isNotEmpty(pair.getRight())) {
            result = result + pair.getRight();
        }

        return result;
    }

    /**
     * 将一个边云对应格式时间字符串转换为标准格式时间字符串.
     *
     * @param customTime       边云格式时间, eg: yyyy-MM-dd HH:mm:ss
     * @param customTimeFormat 用户自定义时间格式, eg: yyyy-MM-dd HH:mm:ss
     *
     * @return String
     */
    public static String custom2Standard(String customTime, String customTimeFormat) {
        if (StringUtils.equals(customTimeFormat, STANDARD_DATETIME_FORMAT)) {
            return customTime;
        }

        // 试图去夏令时后缀
        Pair<String, String> pair = divideTimeWithDSTSuffix(customTime);

        // 按用户自定义格式解析字符串
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(pair.getLeft(),
                DateTimeFormatter.ofPattern(customTimeFormat).withZone(ZONE_ID_UTC));

        // 转换为标准格式
        String result = zonedDateTime.format(STANDARD_DATETIME_FORMATTER);

        // 再加上夏令时后缀
        if (StringUtils.isNotEmpty(pair.getRight())) {
            result = result + pair.getRight();
        }

        return result;
    }

    /**
     * 判断是否处于夏令时.
     *
     * @param cal 日历
     *
     * @return boolean
     */
    public static boolean isInDST(Calendar cal) {
        ZoneId zoneId = cal.getTimeZone().toZoneId();

        // 转ZonedDateTime
        ZonedDateTime zonedDateTime = convertTime(zoneId, cal, zoneId, ZonedDateTime.class);

        return zonedDateTime.getZone().getRules().isDaylightSavings(zonedDateTime.toInstant());
    }

    /**
     * 判断是否处于夏令时.
     *
     * @param zonedDateTime 时间
     *
     * @return boolean
     */
    public static boolean isInDST(ZonedDateTime zonedDateTime) {
        return zonedDateTime.getZone().getRules().isDaylightSavings(zonedDateTime.toInstant());
    }

    /**
     * 获取UTC日历.
     *
     * @return Calendar
     */
    public static Calendar getUTCCalendar() {
        ZonedDateTime utc = ZonedDateTime.now(ZONE_ID_UTC);
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Calendar.class);
    }

    /**
     * 获取UTC的日期.
     *
     * @return Date
     */
    public static Date getUTCDate() {
        Date date = new Date();
        try {
            // The UTC wall-clock string is parsed in the JVM default zone. The resulting Date
            // shows UTC fields but has a shifted epoch value whenever the default zone is not UTC.
            // If parsing fails, the current time is returned.
            date = new SimpleDateFormat(STANDARD_DATETIME_FORMAT).parse(getUTCString());
        } catch (ParseException e) {
            LOGGER.error("Failed to convert the time to the date type.", e);
        }
        return date;
    }

    /**
     * 获取UTC当前的毫秒值.
     *
     * @return Long
     */
    public static long getUTCLong() {
        ZonedDateTime utc = ZonedDateTime.now(ZONE_ID_UTC);
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Long.class);
    }

    /**
     * 获取UTC的时间字符串.
     *
     * @return String
     */
    public static String getUTCString() {
        ZonedDateTime utc = ZonedDateTime.now(ZONE_ID_UTC);
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, String.class);
    }

    /**
     * 获取UTC的时间戳.
     *
     * @return Timestamp
     */
    public static Timestamp getUTCTimestamp() {
        ZonedDateTime utc = ZonedDateTime.now(ZONE_ID_UTC);
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Timestamp.class);
    }

    /**
     * 获取UTC的ZonedDateTime.
     *
     * @return ZonedDateTime
     */
    public static ZonedDateTime getUTCZonedDateTime() {
        return ZonedDateTime.now(ZONE_ID_UTC);
    }

    /**
     * 获取当前时区时间(Calendar).
     *
     * @return Calendar
     */
    public static Calendar getLocalCalendar() {
        ZonedDateTime utc = ZonedDateTime.now();
        // now() takes the system default zone, and the calendar keeps that zone for its fields.
        return convertTime(ZONE_ID_UTC, utc, utc.getZone(), Calendar.class);
    }

    /**
     * 获取当前时区时间(Date).
     *
     * @return Date
     */
    public static Date getLocalDate() {
        ZonedDateTime utc = ZonedDateTime.now();
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Date.class);
    }

    /**
     * 获取UTC当前的毫秒值.
     *
     * @return long
     */
    public static long getLocalLong() {
        ZonedDateTime utc = ZonedDateTime.now();
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Long.class);
    }

    /**
     * 获取当前时区的时间字符串.
     *
     * @return String
     */
    public static String getLocalString() {
        ZonedDateTime utc = ZonedDateTime.now();
        return convertTime(ZONE_ID_UTC, utc, utc.getZone(), String.class);
    }

    /**
     * 获取当前时区的时间戳.
     *
     * @return Timestamp
     */
    public static Timestamp getLocalTimestamp() {
        ZonedDateTime utc = ZonedDateTime.now();
        return convertTime(ZONE_ID_UTC, utc, ZONE_ID_UTC, Timestamp.class);
    }

    /**
     * 获取当前时区的ZonedDateTime.
     *
     * @return ZonedDateTime
     */
    public static ZonedDateTime getLocalZonedDateTime() {
        // Unlike the other getLocal methods, this uses DEFAULT_ZONE_ID rather than now() in the
        // system zone followed by a UTC conversion.
        return ZonedDateTime.now(DEFAULT_ZONE_ID);
    }

    /**
     * 将给定的毫秒值转换到指定时区的日历.
     *
     * @param time   时间(毫秒值)
     * @param zoneId 指定的时区名称
     *
     * @return Calendar
     */
    public static Calendar convertCalendar(long time, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        // The epoch millis value has no zone of its own, so the source zone does not affect the
        // result. Only timeZone decides the calendar's fields.
        return convertTime(ZONE_ID_UTC, time, timeZone, Calendar.class);
    }

    /**
     * 将给定的日期值转换到指定时区的日历.
     *
     * @param time   时间(日期)
     * @param zoneId 指定的时区名称
     *
     * @return Calendar
     */
    public static Calendar convertCalendar(Date time, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        return convertTime(ZONE_ID_UTC, time, timeZone, Calendar.class);
    }

    /**
     * 将给定的时间戳转换到指定时区的日历.
     *
     * @param time   时间(时间戳)
     * @param zoneId 指定的时区名称
     *
     * @return Calendar
     */
    public static Calendar convertCalendar(Timestamp time, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        return convertTime(ZONE_ID_UTC, time, timeZone, Calendar.class);
    }

    /**
     * 将给定的时间字符串转换到指定时区的日历.
     *
     * @param time   时间字符串
     * @param zoneId 指定的时区名称
     *
     * @return Calendar
     */
    public static Calendar convertCalendar(String time, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        // A string carries no zone, so its fields are read in timeZone itself. The result
        // therefore keeps the same wall-clock value.
        return convertTime(timeZone, time, timeZone, Calendar.class);
    }

    /**
     * 将日历转换时间字符串.
     *
     * @param cal 日历
     *
     * @return String
     */
    public static String convertString(Calendar cal) {
        // The calendar's own zone is the target, so the string shows its local fields. Example: a
        // calendar in +08:00 at 02:00Z prints 10:00:00.
        return convertTime(ZONE_ID_UTC, cal, cal.getTimeZone().toZoneId(), String.class);
    }

    /**
     * 将日历转换到指定时区的时间字符串.
     *
     * @param cal    日历
     * @param zoneId 指定的时区名称
     *
     * @return String
     */
    public static String convertString(Calendar cal, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        return convertTime(ZONE_ID_UTC, cal, timeZone, String.class);
    }

    /**
     * 将日历转换为日期值.
     *
     * @param cal 日历
     *
     * @return Date
     */
    public static Date convertDate(Calendar cal) {
        return cal.getTime();
    }

    /**
     * 将日历转换为毫秒值.
     *
     * @param cal 日历
     *
     * @return Long
     */
    public static long convertLong(Calendar cal) {
        return cal.getTimeInMillis();
    }

    /**
     * 将日历转换为时间戳.
     *
     * @param cal 日历
     *
     * @return Timestamp
     */
    public static Timestamp convertTimestamp(Calendar cal) {
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * 将日历转换为ZonedDateTime.
     *
     * @param cal 日历
     *
     * @return ZonedDateTime
     */
    public static ZonedDateTime convertZonedDateTime(Calendar cal) {
        // This overload uses the default source zone, but the Calendar converters ignore the
        // source zone, so only the target zone matters.
        return convertTime(cal, cal.getTimeZone().toZoneId(), ZonedDateTime.class);
    }

    /**
     * 将本地时区的时间(calendar)转基准时区的时间(calendar), 并且本地时间不处于夏令时.
     *
     * @param cal 带有本地时区的时间(calendar)
     *
     * @return Calendar
     */
    public static Calendar local2UTC(Calendar cal) {
        return local2UTC(cal, false);
    }

    /**
     * 将本地时区的时间(calendar)转基准时区的时间(calendar).
     *
     * @param cal   待转换的时间
     * @param isDST 源时间是否处于夏令时, true-处于, false-不处于
     *
     * @return Calendar 转换后的时间
     */
    public static Calendar local2UTC(Calendar cal, boolean isDST) {
        ZoneId zoneId = cal.getTimeZone().toZoneId();

        // 转ZonedDateTime
        ZonedDateTime zonedDateTime = convertTime(zoneId, cal, zoneId, ZonedDateTime.class);

        // The flag only matters in the repeated hour when clocks go back. DST true picks the
        // earlier, summer offset. In a gap or an unambiguous time both choices give the same
        // result.
        zonedDateTime = isDST ? zonedDateTime.withEarlierOffsetAtOverlap() : zonedDateTime.withLaterOffsetAtOverlap();

        return convertTime(zonedDateTime, ZONE_ID_UTC, Calendar.class);
    }

    /**
     * 将本地时区的时间字符串转基准时区的时间字符串, 本方法依赖夏令时后缀.
     *
     * @param time   待转换的时间
     * @param zoneId 时区Id
     *
     * @return String 转换后的时间
     */
    public static String local2UTC(String time, String zoneId) {
        // 试图分割DST后缀
        Pair<String, String> pair = divideTimeWithDSTSuffix(time);

        // The presence of a "DST" suffix, with or without a space, is what marks an ambiguous
        // local time as the summer reading.
        return local2UTC(pair.getLeft(), zoneId, StringUtils.isNotEmpty(pair.getRight()));
    }

    /**
     * 将本地时区的时间字符串转基准时区的时间字符串.
     *
     * @param time   待转换的时间
     * @param zoneId 时区Id
     * @param isDST  源时间是否处于夏令时, true-处于, false-不处于
     *
     * @return String 转换后的时间
     */
    public static String local2UTC(String time, String zoneId, boolean isDST) {
        ZoneId timeZone = getZoneId(zoneId);

        // 转ZonedDateTime
        ZonedDateTime zonedDateTime = convertTime(timeZone, time, timeZone, ZonedDateTime.class);

        zonedDateTime = isDST ? zonedDateTime.withEarlierOffsetAtOverlap() : zonedDateTime.withLaterOffsetAtOverlap();

        return convertTime(zonedDateTime, ZONE_ID_UTC, String.class);
    }

    /**
     * 将基准时区的时间(calendar)转本地时区的时间(calendar).
     *
     * @param utcCal 待转换的时间
     * @param zoneId 时区Id
     *
     * @return Calendar 转换后的时间
     */
    public static Calendar utc2Local(Calendar utcCal, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        // The source zone has no effect on Calendar conversions. Only the instant and timeZone
        // shape the result.
        return convertTime(utcCal.getTimeZone().toZoneId(), utcCal, timeZone, Calendar.class);
    }

    /**
     * 将基准时区的时间字符串转本地时区的时间字符串.
     *
     * @param utcTime 待转换的时间
     * @param zoneId  时区Id
     *
     * @return String 转换后的时间
     */
    public static String utc2Local(String utcTime, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        // The string is read as UTC wall-clock time and printed in timeZone. "2020-01-01 00:00:00"
        // with a +08:00 zone becomes "2020-01-01 08:00:00".
        return convertTime(ZONE_ID_UTC, utcTime, timeZone, String.class);
    }

    /**
     * 将基准时区的时间(毫秒值)转本地时区的时间字符串.
     *
     * @param utcLong 待转换的时间(毫秒值)
     * @param zoneId  时区Id
     *
     * @return String 转换后的时间
     */
    public static String utc2Local(long utcLong, String zoneId) {
        ZoneId timeZone = getZoneId(zoneId);

        return convertTime(ZONE_ID_UTC, utcLong, timeZone, String.class);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * <p>执行时区转换时, 默认采用系统默认时区 </p>
     *
     * @param source     源时间
     * @param targetType 目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>        目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(Object source, Class<T> targetType) {
        return convertTimeInternal(DEFAULT_ZONE_ID, source, DEFAULT_ZONE_ID, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * <p>执行时区转换时, 默认采用基准时区 </p>
     *
     * @param source       源时间
     * @param targetZoneId 目标时间的时区
     * @param targetType   目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>          目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(Object source, String targetZoneId, Class<T> targetType) {
        return convertTimeInternal(DEFAULT_ZONE_ID, source, getZoneId(targetZoneId), targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * <p>执行时区转换时, 默认采用基准时区 </p>
     *
     * @param source     源时间
     * @param targetTz   目标时间的时区
     * @param targetType 目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>        目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(Object source, TimeZone targetTz, Class<T> targetType) {
        // A null zone falls back to the default. getZoneId on String ids is not null-guarded here.
        TimeZone tz = ObjectUtils.defaultIfNull(targetTz, DEFAULT_TIME_ZONE);
        ZoneId targetZoneId = tz.toZoneId();
        return convertTimeInternal(DEFAULT_ZONE_ID, source, targetZoneId, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * <p>执行时区转换时, 默认采用基准时区 </p>
     *
     * @param source       源时间
     * @param targetTz     目标时间的时区
     * @param targetType   目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>          目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(Object source, ZoneId targetTz, Class<T> targetType) {
        ZoneId targetZoneId = ObjectUtils.defaultIfNull(targetTz, DEFAULT_ZONE_ID);
        return convertTimeInternal(DEFAULT_ZONE_ID, source, targetZoneId, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceZoneId 源时间的时区
     * @param source     源时间
     * @param targetType 目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>        目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(String sourceZoneId, Object source, Class<T> targetType) {
        return convertTimeInternal(getZoneId(sourceZoneId), source, DEFAULT_ZONE_ID, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceTz      源时间的时区
     * @param source     源时间
     * @param targetType 目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>        目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(TimeZone sourceTz, Object source, Class<T> targetType) {
        TimeZone tz = ObjectUtils.defaultIfNull(sourceTz, DEFAULT_TIME_ZONE);
        ZoneId sourceZoneId = tz.toZoneId();
        return convertTimeInternal(sourceZoneId, source, DEFAULT_ZONE_ID, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceTz      源时间的时区
     * @param source       源时间
     * @param targetType   目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>          目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(ZoneId sourceTz, Object source, Class<T> targetType) {
        ZoneId sourceZoneId = ObjectUtils.defaultIfNull(sourceTz, DEFAULT_ZONE_ID);
        return convertTimeInternal(sourceZoneId, source, DEFAULT_ZONE_ID, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceZoneId 源时间的时区, eg: UTC
     * @param source     源时间
     * @param targetZone 目标时间的时区
     * @param targetType 目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>        目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(String sourceZoneId, Object source, String targetZone, Class<T> targetType) {
        return convertTimeInternal(getZoneId(sourceZoneId), source, getZoneId(targetZone), targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceTz      源时间的时区
     * @param source       源时间
     * @param targetTz     目标时间的时区
     * @param targetType   目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>          目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(TimeZone sourceTz, Object source, TimeZone targetTz, Class<T> targetType) {
        TimeZone s = ObjectUtils.defaultIfNull(sourceTz, DEFAULT_TIME_ZONE);
        ZoneId sourceZoneId = s.toZoneId();

        TimeZone t = ObjectUtils.defaultIfNull(targetTz, DEFAULT_TIME_ZONE);
        ZoneId targetZoneId = t.toZoneId();

        return convertTimeInternal(sourceZoneId, source, targetZoneId, targetType);
    }

    /**
     * 将源时间转换为目标类型的时间.
     *
     * @param sourceTz      源时间的时区
     * @param source       源时间
     * @param targetTz     目标时间的时区
     * @param targetType   目标时间的类型, 时间的class类型, eg: {@code {@link ZonedDateTime} / {@link Calendar}}
     * @param <T>          目标时间的泛型类型.
     *
     * @return 目标类型的时间
     */
    public static <T> T convertTime(ZoneId sourceTz, Object source, ZoneId targetTz, Class<T> targetType) {
        ZoneId s = ObjectUtils.defaultIfNull(sourceTz, DEFAULT_ZONE_ID);
        ZoneId t = ObjectUtils.defaultIfNull(targetTz, DEFAULT_ZONE_ID);
        return convertTimeInternal(s, source, t, targetType);
    }

    /**
     * fmt的格式是否能转化时间.
     *
     * @param fmt  日期格式化
     * @param time 需要转化的字符串
     *
     * @return 是否能否转化成功
     */
    public static boolean isFormatMatch(String fmt, String time) {
        SimpleDateFormat targetFormatter = new SimpleDateFormat(fmt);
        try {
            // SimpleDateFormat is lenient by default and stops at the first unparsed character, so
            // trailing text or out-of-range fields still count as a match.
            targetFormatter.parse(time);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断格式化日期是否能匹配 "yyyy-MM-dd HH:mm:ss".
     *
     * @param time 日期
     *
     * @return 是否能匹配
     */
    public static boolean isDateTimeFormatMatch(String time) {
        try {
            // The strict formatter needs two-digit fields and the whole string to match. A null
            // time throws NullPointerException instead of returning false.
            STANDARD_DATETIME_FORMATTER.parse(time);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * 将一个时间字符串转换为UTC Mills (Long).
     *
     * @param time 时间.
     *
     * @return UTC毫秒值
     */
    public static long timeStringToLong(String time) {
        // Blank input maps to 0, the epoch, not to an error; so does unparseable text, for which
        // the String converter gives null.
        if (StringUtils.isBlank(time)) {
            return 0L;
        }

        Calendar utc = convertCalendar(time, "UTC");

        if (null != utc) {
            return convertLong(utc);
        }

        return 0;
    }

    /**
     * 将一个UTC Mills (Long)转换为时间字符串.
     *
     * @param time   时间.
     * @param zoneId 时区.
     *
     * @return 指定时区的时间String
     */
    public static String longToTimeString(long time, String zoneId) {
        Calendar utc = convertCalendar(time, zoneId);

        if (null != utc) {
            return convertString(utc);
        }

        return "";
    }

    /**
     * 将一个时间字符串转换为UTC Date.
     *
     * @param time 时间.
     *
     * @return Date
     */
    public static Date timeStringToDate(String time) {
        // A null or unparseable time throws NullPointerException, since there is no blank or null
        // check here.
        Calendar utc = convertCalendar(time, "UTC");
        return convertDate(utc);
    }

    /**
     * 将一个Timestamp转换为时间字符串.
     *
     * @param time Timestamp.
     *
     * @return 指定时区的时间String
     */
    public static String timestampToString(Timestamp time) {
        if (null == time) {
            return "";
        }

        Calendar utc = convertCalendar(time, "UTC");

        if (null != utc) {
            return convertString(utc);
        }

        return "";
    }


    /**
     * 将一个时间字符串转换为TimeStamp.
     *
     * @param time 时间字符串.
     *
     * @return Timestamp
     */
    public static Timestamp convertStringToTimestamp(String time) {
        // Unlike timeStringToLong, blank input is rejected instead of being mapped to the epoch.
        if (StringUtils.isBlank(time)) {
            throw new IllegalArgumentException("time cannot be null or space");
        }

        Calendar utc = convertCalendar(time, "UTC");

        if (null != utc) {

            return convertTimestamp(utc);
        }

        throw new NullPointerException();
    }

    /**
     * 将一个毫秒值时间转换为转换为时间字符串.
     *
     * @param time 时间, UTC毫秒值.
     *
     * @return 时间String
     */
    public static String getTimeString(long time) {
        Calendar utc = convertCalendar(time, "UTC");

        if (null != utc) {
            return convertString(utc);
        }

        return "";
    }

    /**
     * 将一个Date转换为转换为时间字符串.
     *
     * @param time Date.
     *
     * @return 指定时区的时间String
     */
    public static String getTimeStringFromDate(Date time) {
        if (null == time) {
            return "";
        }

        Calendar utc = convertCalendar(time, "UTC");

        if (null != utc) {
            return convertString(utc);
        }

        return "";
    }

    // 将时间字符串拆分为时间和DST后缀
    private static Pair<String, String> divideTimeWithDSTSuffix(String input) {
        String time = input;
        String dst = StringUtils.EMPTY;
        // Only an exact trailing "DST" is split off. "2020-01-01 10:00:00 DST" gives "2020-01-01
        // 10:00:00" and " DST", so the original spacing can be put back. Text without the suffix
        // is returned unchanged with an empty suffix.
        if (StringUtils.endsWith(time, DST_SUFFIX)) {
            time = StringUtils.removeEnd(time, DST_SUFFIX);
            dst = DST_SUFFIX;
            if (StringUtils.endsWith(time, WHITE_SPACHE)) {
                // trim also strips leading and any extra trailing whitespace, but the suffix
                // re-added later always has exactly one space.
                time = StringUtils.trim(time);
                dst = WHITE_SPACHE + DST_SUFFIX;
            }
        }

        return Pair.of(time, dst);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convertTimeInternal(ZoneId sourceTz, Object source, ZoneId targetTz, Class<T> targetType) {
        // source.getClass() throws NullPointerException on a null source; no overload checks for
        // null. Lookup is by the runtime class, so a Timestamp passed where a Date is declared
        // uses the Timestamp converters.
        TimeConverterAdapter timeConverter = findConverter(source.getClass(), targetType);

        // The cast is unchecked. A converter whose output is not a T fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) timeConverter.convertTime(sourceTz, source, targetTz, targetType);
    }

    private static TimeConverterAdapter findConverter(Class<?> sourceType, Class<?> targetType) {
        // Exact registrations are checked first, so a direct converter always wins over one
        // inherited through the type hierarchy.
        TimeConverterAdapter converter = CONVERTERS.get(sourceType, targetType);
        if (null != converter) {
            return converter;
        }

        converter = MAPPINGS_CONVERTERS.get(sourceType, targetType);
        if (null != converter) {
            return converter;
        }

        // ClassUtils.hierarchy walks superclasses first and then interfaces, so the nearest
        // registered supertype pair wins. Example: a Timestamp source finds Timestamp->Calendar
        // before Date->Calendar.
        Iterable<Class<?>> sourceCandidates = ClassUtils.hierarchy(sourceType, ClassUtils.Interfaces.INCLUDE);
        Iterable<Class<?>> targetCandidates = ClassUtils.hierarchy(targetType, ClassUtils.Interfaces.INCLUDE);

        for (Class<?> sourceCandidate : sourceCandidates) {
            for (Class<?> targetCandidate : targetCandidates) {
                converter = CONVERTERS.get(sourceCandidate, targetCandidate);
                if (null != converter) {
                    // The result is cached under the exact concrete pair so the hierarchy walk
                    // runs once per pair. The tables are plain HashBasedTable with no locking, so
                    // this write is not synchronized against concurrent lookups.
                    MAPPINGS_CONVERTERS.put(sourceType, targetType, converter);
                    return converter;
                }
            }
        }

        // eg: LocalDate -> Calendar not support
        throw new MateInfoRuntimeException(
                "Failed to convert " + sourceType + " instance to " + targetType + " instance, no converter.");
    }

    /**
     * Time Converter.
     *
     * @param <S> source time type
     * @param <T> target time type
     */
    public interface TimeConverter<S, T> {
        /**
         * convert source time to target time
         *
         * @param sourceTz source timezone
         * @param source source time
         * @param targetTz target timezone
         *
         * @return target time type
         */
        T convertTime(ZoneId sourceTz, S source, ZoneId targetTz);
    }

    /**
     * the styled time converter abstract implement, the source and target are zoned.
     *
     * @param <S> source time type
     * @param <T> target time type
     */
    public abstract static class ZonedTimeConverter<S, T> implements TimeConverter<S, T> {
        @Override
        public T convertTime(ZoneId sourceTz, S source, ZoneId targetTz) {
            return convert(sourceTz, source, targetTz);
        }

        protected abstract T convert(ZoneId sourceTz, S source, ZoneId targetTz);
    }

    /**
     * the styled time converter abstract implement, the source is zoned.
     *
     * @param <S> source time type
     * @param <T> target time type
     */
    public abstract static class SourceZonedTimeConverter<S, T> implements TimeConverter<S, T> {
        @Override
        public T convertTime(ZoneId sourceTz, S source, ZoneId targetTz) {
            return convert(sourceTz, source);
        }

        protected abstract T convert(ZoneId sourceTz, S source);
    }

    /**
     * the styled time converter abstract implement, the target is zoned.
     *
     * @param <S> source time type
     * @param <T> target time type
     */
    public abstract static class TargetZonedTimeConverter<S, T> implements TimeConverter<S, T> {
        @Override
        public T convertTime(ZoneId sourceTz, S source, ZoneId targetTz) {
            return convert(source, targetTz);
        }

        protected abstract T convert(S source, ZoneId targetTz);
    }

    /**
     * the styled time converter abstract implement, the source and target are no zoned.
     *
     * @param <S> source time type
     * @param <T> target time type
     */
    public abstract static class UnZonedTimeConverter<S, T> implements TimeConverter<S, T> {
        @Override
        public T convertTime(ZoneId sourceTz, S source, ZoneId targetTz) {
            return convert(source);
        }

        protected abstract T convert(S source);
    }

    // 时间转化适配器
    private static final class TimeConverterAdapter {
        private final Class<?> sourceType;

        private final Class<?> targetType;

        private final TimeConverter<Object, Object> converter;

        /**
         * The unchecked cast is sound only because lookups key on the types resolved at
         * registration, so the source passed in is always assignable to S.
         */
        public TimeConverterAdapter(Class<?> sourceType, Class<?> targetType, TimeConverter<?, ?> converter) {
            this.sourceType = sourceType;
            this.targetType = targetType;
            this.converter = (TimeConverter<Object, Object>) converter;
        }

        public Class<?> getSourceType() {
            return sourceType;
        }

        public Class<?> getTargetType() {
            return targetType;
        }

        @SuppressWarnings("unchecked")
        public <T> T convertTime(ZoneId sourceTz, Object source, ZoneId targetTz, Class<T> targetType) {
            return (T) converter.convertTime(sourceTz, source, targetTz);
        }

        @Override
        public String toString() {
            return sourceType + "-" + targetType + " : " + converter;
        }
    }

    /**
     * the instant time converter, the source and target are no zoned.
     */
    private static class InstantToLongConverter extends UnZonedTimeConverter<Instant, Long> {
        @Override
        protected Long convert(Instant source) {
            return source.toEpochMilli();
        }
    }

    /**
     * the instant time converter, the source and target are zoned.
     */
    private static class InstantToOffsetDateTimeConverter extends TargetZonedTimeConverter<Instant, OffsetDateTime> {
        @Override
        public OffsetDateTime convert(Instant source, ZoneId targetTz) {
            return source.atZone(targetTz).toOffsetDateTime();
        }
    }

    /**
     * the instant time converter, the source and target are zoned.
     */
    private static class InstantToZonedDateTimeConverter extends TargetZonedTimeConverter<Instant, ZonedDateTime> {
        @Override
        public ZonedDateTime convert(Instant source, ZoneId targetTz) {
            return source.atZone(targetTz);
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToLocalDateConverter extends UnZonedTimeConverter<OffsetDateTime, LocalDate> {
        @Override
        public LocalDate convert(OffsetDateTime source) {
            return source.toLocalDate();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToLocalTimeConverter extends UnZonedTimeConverter<OffsetDateTime, LocalTime> {
        @Override
        public LocalTime convert(OffsetDateTime source) {
            return source.toLocalTime();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToLocalDateTimeConverter
            extends UnZonedTimeConverter<OffsetDateTime, LocalDateTime> {
        @Override
        public LocalDateTime convert(OffsetDateTime source) {
            return source.toLocalDateTime();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToZonedDateTimeConverter
            extends UnZonedTimeConverter<OffsetDateTime, ZonedDateTime> {
        @Override
        public ZonedDateTime convert(OffsetDateTime source) {
            return source.toZonedDateTime();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToInstantConverter extends UnZonedTimeConverter<OffsetDateTime, Instant> {
        @Override
        public Instant convert(OffsetDateTime source) {
            return source.toInstant();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToLongConverter extends UnZonedTimeConverter<OffsetDateTime, Long> {
        @Override
        public Long convert(OffsetDateTime source) {
            return source.toInstant().toEpochMilli();
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are zoned.
     */
    private static class OffsetDateTimeToCalendarConverter extends TargetZonedTimeConverter<OffsetDateTime, Calendar> {
        @Override
        public Calendar convert(OffsetDateTime source, ZoneId targetTz) {
            return GregorianCalendar.from(source.toInstant().atZone(targetTz));
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToDateConverter extends UnZonedTimeConverter<OffsetDateTime, Date> {
        @Override
        public Date convert(OffsetDateTime source) {
            return new Date(source.toInstant().toEpochMilli());
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are zoned.
     */
    private static class OffsetDateTimeToStringConverter extends TargetZonedTimeConverter<OffsetDateTime, String> {
        @Override
        public String convert(OffsetDateTime source, ZoneId targetTz) {
            // The offset carried by the source is ignored for display. The instant is re-expressed
            // in targetTz before it is formatted.
            return source.format(STANDARD_DATETIME_FORMATTER.withZone(targetTz));
        }
    }

    /**
     * the offsetDateTime time converter, the source and target are no zoned.
     */
    private static class OffsetDateTimeToTimestampConverter extends UnZonedTimeConverter<OffsetDateTime, Timestamp> {
        @Override
        public Timestamp convert(OffsetDateTime source) {
            return new Timestamp(source.toInstant().toEpochMilli());
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToLocalDateConverter extends UnZonedTimeConverter<ZonedDateTime, LocalDate> {
        @Override
        public LocalDate convert(ZonedDateTime source) {
            return source.toLocalDate();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToLocalTimeConverter extends UnZonedTimeConverter<ZonedDateTime, LocalTime> {
        @Override
        public LocalTime convert(ZonedDateTime source) {
            return source.toLocalTime();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToLocalDateTimeConverter
            extends UnZonedTimeConverter<ZonedDateTime, LocalDateTime> {
        @Override
        public LocalDateTime convert(ZonedDateTime source) {
            return source.toLocalDateTime();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are zoned.
     */
    private static class ZonedDateTimeToOffsetDateTimeConverter
            extends TargetZonedTimeConverter<ZonedDateTime, OffsetDateTime> {
        @Override
        public OffsetDateTime convert(ZonedDateTime source, ZoneId targetTz) {
            // Goes through the instant, so the result shows the same moment at targetTz's offset
            // rather than the source's offset.
            return source.toInstant().atZone(targetTz).toOffsetDateTime();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToInstantConverter extends UnZonedTimeConverter<ZonedDateTime, Instant> {
        @Override
        public Instant convert(ZonedDateTime source) {
            return source.toInstant();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are zoned.
     */
    private static class ZonedDateTimeToCalendarConverter extends TargetZonedTimeConverter<ZonedDateTime, Calendar> {
        @Override
        public Calendar convert(ZonedDateTime source, ZoneId targetTz) {
            return GregorianCalendar.from(source.toInstant().atZone(targetTz));
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToDateConverter extends UnZonedTimeConverter<ZonedDateTime, Date> {
        @Override
        public Date convert(ZonedDateTime source) {
            return new Date(source.toInstant().toEpochMilli());
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToLongConverter extends UnZonedTimeConverter<ZonedDateTime, Long> {
        @Override
        public Long convert(ZonedDateTime source) {
            return source.toInstant().toEpochMilli();
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are no zoned.
     */
    private static class ZonedDateTimeToTimestampConverter extends UnZonedTimeConverter<ZonedDateTime, Timestamp> {
        @Override
        public Timestamp convert(ZonedDateTime source) {
            return new Timestamp(source.toInstant().toEpochMilli());
        }
    }

    /**
     * the zonedDateTime time converter, the source and target are zoned.
     */
    private static class ZonedDateTimeToStringConverter extends TargetZonedTimeConverter<ZonedDateTime, String> {
        @Override
        public String convert(ZonedDateTime source, ZoneId targetTz) {
            return source.format(STANDARD_DATETIME_FORMATTER.withZone(targetTz));
        }
    }

    /**
     * the localDateTime time converter, the source and target are no zoned.
     */
    private static class LocalDateTimeToLocalDateConverter extends UnZonedTimeConverter<LocalDateTime, LocalDate> {
        @Override
        public LocalDate convert(LocalDateTime source) {
            return source.toLocalDate();
        }
    }

    /**
     * the localDateTime time converter, the source and target are no zoned.
     */
    private static class LocalDateTimeToLocalTimeConverter extends UnZonedTimeConverter<LocalDateTime, LocalTime> {
        @Override
        public LocalTime convert(LocalDateTime source) {
            return source.toLocalTime();
        }
    }

    /**
     * the Calendar time converter, the source and target are zoned.
     */
    private static class CalendarToZonedDateTimeConverter extends TargetZonedTimeConverter<Calendar, ZonedDateTime> {
        @Override
        public ZonedDateTime convert(Calendar source, ZoneId targetTz) {
            // A null target zone falls back to the calendar's own zone. The Calendar-to-local
            // converters below rely on this by passing null.
            return source.toInstant().atZone(null != targetTz ? targetTz : source.getTimeZone().toZoneId());
        }
    }

    /**
     * the Calendar time converter, the source and target are zoned.
     */
    private static class CalendarToOffsetDateTimeConverter extends TargetZonedTimeConverter<Calendar, OffsetDateTime> {
        @Override
        public OffsetDateTime convert(Calendar source, ZoneId targetTz) {
            return new CalendarToZonedDateTimeConverter().convert(source, targetTz).toOffsetDateTime();
        }
    }

    /**
     * the Calendar time converter, the source and target are no zoned.
     */
    private static class CalendarToLocalDateConverter extends UnZonedTimeConverter<Calendar, LocalDate> {
        @Override
        public LocalDate convert(Calendar source) {
            // null means the date is read in the calendar's own zone, not in any requested zone.
            return new CalendarToZonedDateTimeConverter().convert(source, null).toLocalDate();
        }
    }

    /**
     * the Calendar time converter, the source and target are no zoned.
     */
    private static class CalendarToLocalTimeConverter extends UnZonedTimeConverter<Calendar, LocalTime> {
        @Override
        public LocalTime convert(Calendar source) {
            return new CalendarToZonedDateTimeConverter().convert(source, null).toLocalTime();
        }
    }

    /**
     * the Calendar time converter, the source and target are no zoned.
     */
    private static class CalendarToLocalDateTimeConverter extends UnZonedTimeConverter<Calendar, LocalDateTime> {
        @Override
        public LocalDateTime convert(Calendar source) {
            return new CalendarToZonedDateTimeConverter().convert(source, null).toLocalDateTime();
        }
    }

    /**
     * the Calendar time converter, the source and target are no zoned.
     */
    private static class CalendarToInstantConverter extends UnZonedTimeConverter<Calendar, Instant> {
        @Override
        public Instant convert(Calendar source) {
            return new CalendarToZonedDateTimeConverter().convert(source, null).toInstant();
        }
    }

    /**
     * the Calendar time converter, the source and target are zoned.
     */
    private static class CalendarToCalendarConverter extends TargetZonedTimeConverter<Calendar, Calendar> {
        @Override
        public Calendar convert(Calendar source, ZoneId targetTz) {
            // The instant is kept and only the zone changes. A fresh GregorianCalendar is
            // returned, so the source calendar is not altered.
            return GregorianCalendar.from(source.toInstant().atZone(targetTz));
        }
    }

    /**
     * the Calendar time converter, the source and target are zoned.
     */
    private static class CalendarToStringConverter extends TargetZonedTimeConverter<Calendar, String> {
        @Override
        public String convert(Calendar source, ZoneId targetTz) {
            return source.toInstant().atZone(targetTz).format(STANDARD_DATETIME_FORMATTER);
        }
    }

    /**
     * the Long time converter, the source and target are zoned.
     */
    private static class LongToStringConverter extends TargetZonedTimeConverter<Long, String> {
        @Override
        protected String convert(Long source, ZoneId targetTz) {
            return Instant.ofEpochMilli(source).atZone(targetTz).format(STANDARD_DATETIME_FORMATTER);
        }
    }

    /**
     * the Long time converter, the source and target are no zoned.
     */
    private static class LongToInstantConverter extends UnZonedTimeConverter<Long, Instant> {
        @Override
        public Instant convert(Long source) {
            return Instant.ofEpochMilli(source);
        }
    }

    /**
     * the Long time converter, the target is zoned.
     */
    private static class LongToCalendarConverter extends TargetZonedTimeConverter<Long, Calendar> {
        @Override
        public Calendar convert(Long source, ZoneId targetTz) {
            // The zone is set before the millis so that later field reads use targetTz. The epoch
            // value itself does not depend on the zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(targetTz));
            cal.setTimeInMillis(source);
            return cal;
        }
    }

    /**
     * the Date time converter, the source and target are zoned.
     */
    private static class DateToCalendarConverter extends TargetZonedTimeConverter<Date, Calendar> {
        @Override
        public Calendar convert(Date source, ZoneId targetTz) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(targetTz));
            cal.setTimeInMillis(source.getTime());
            return cal;
        }
    }

    /**
     * the Timestamp time converter, the source and target are both zoned.
     */
    private static class TimestampToCalendarConverter extends TargetZonedTimeConverter<Timestamp, Calendar> {
        @Override
        public Calendar convert(Timestamp source, ZoneId targetTz) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(targetTz));
            cal.setTimeInMillis(source.getTime());
            return cal;
        }
    }

    /**
     * the String time converter, the source and target are zoned.
     */
    private static class StringToStringConverter extends ZonedTimeConverter<String, String> {
        @Override
        protected String convert(ZoneId sourceTz, String source, ZoneId targetTz) {
            try {
                StringToZonedDateTimeConverter converter = new StringToZonedDateTimeConverter();
                ZonedDateTime zonedDateTime = converter.convert(sourceTz, source, targetTz);
                // withZone on the formatter shifts the instant into targetTz before it is
                // formatted. A 10:00 UTC source with a +02:00 target prints 12:00.
                return zonedDateTime.format(STANDARD_DATETIME_FORMATTER.withZone(targetTz));
            } catch (DateTimeParseException e) {
                LOGGER.warn("Failed to parse input time string {}.", source, e);

                // On a parse failure the result is the current time formatted in the target zone,
                // so bad input is never reported to the caller as an error.
                return ZonedDateTime.now().format(STANDARD_DATETIME_FORMATTER.withZone(targetTz));
            }
        }
    }

    /**
     * the String time converter, the source and target are both zoned.
     * <b>note:</b> this converter supports flexible time type
     */
    private static class StringToCalendarConverter extends ZonedTimeConverter<String, Calendar> {
        @Override
        protected Calendar convert(ZoneId sourceTz, String source, ZoneId targetTz) {
            try {
                // These defaults give the time-only branch the epoch date 1970-01-01. The
                // date-only branch keeps them as the time of day.
                int year = 1970;
                int month = 0;
                int dayOfMonth = 1;
                int hourOfDay = 0;
                int minute = 0;
                int second = 0;

                // The shape of the string picks the parser. A dash and no colon is a date only,
                // with time 00:00:00. A colon and no dash is a time only, on 1970-01-01. Any other
                // shape goes to the full flexible pattern and throws if it does not fit.
                if (source.contains("-") && !source.contains(":")) {
                    TemporalAccessor temporalAccessor = STANDARD_DATE_FORMATTER_FLEX.parse(source);
                    year = temporalAccessor.get(ChronoField.YEAR);
                    month = temporalAccessor.get(ChronoField.MONTH_OF_YEAR);
                    dayOfMonth = temporalAccessor.get(ChronoField.DAY_OF_MONTH);
                } else if (!source.contains("-") && source.contains(":")) {
                    TemporalAccessor temporalAccessor = STANDARD_TIME_FORMATTER_FLEX.parse(source);
                    hourOfDay = temporalAccessor.get(ChronoField.HOUR_OF_DAY);
                    minute = temporalAccessor.get(ChronoField.MINUTE_OF_HOUR);
                    second = temporalAccessor.get(ChronoField.SECOND_OF_MINUTE);
                } else {
                    TemporalAccessor temporalAccessor = STANDARD_DATETIME_FORMATTER_FLEX.parse(source);
                    year = temporalAccessor.get(ChronoField.YEAR);
                    month = temporalAccessor.get(ChronoField.MONTH_OF_YEAR);
                    dayOfMonth = temporalAccessor.get(ChronoField.DAY_OF_MONTH);
                    hourOfDay = temporalAccessor.get(ChronoField.HOUR_OF_DAY);
                    minute = temporalAccessor.get(ChronoField.MINUTE_OF_HOUR);
                    second = temporalAccessor.get(ChronoField.SECOND_OF_MINUTE);
                }

                // Calendar months are zero-based while ChronoField.MONTH_OF_YEAR is 1-12, so a
                // parsed month of 3 becomes 2 for March. The month > 0 guard keeps the time-only
                // branch, which leaves month at its default of 0, as January.
                GregorianCalendar gregorianCalendar =
                        new GregorianCalendar(year, month > 0 ? month - 1 : month, dayOfMonth, hourOfDay, minute, second);

                // The fields given to the constructor are read as wall-clock values in the source
                // zone. Setting the zone here and then reading the time fixes the instant
                // from those fields. Example: "2020-1-2 3:4:5" with source UTC is 03:04:05Z.
                gregorianCalendar.setTimeZone(TimeZone.getTimeZone(sourceTz));
                gregorianCalendar.getTimeInMillis();

                // Changing the zone afterwards keeps the instant and only changes how fields are
                // read back. "2020-1-2 3:4:5" from UTC to an offset of +08:00 reads 11:04:05 with
                // the same epoch millis.
                if (!sourceTz.equals(targetTz)) {
                    gregorianCalendar.setTimeZone(TimeZone.getTimeZone(targetTz));
                }

                return gregorianCalendar;
            } catch (DateTimeParseException e) {
                LOGGER.warn("Failed to parse input time string {}.", source, e);

                // A string that cannot be parsed yields no calendar, not a time it did not name;
                // callers take null as the failure.
                return null;
            }
        }
    }

    /**
     * the String time converter, the source and target are zoned.
     */
    private static class StringToZonedDateTimeConverter extends ZonedTimeConverter<String, ZonedDateTime> {
        @Override
        protected ZonedDateTime convert(ZoneId sourceTz, String source, ZoneId targetTz) {
            try {
                // Same shape rules as the Calendar converter, except that a time-only string is
                // placed on today's date in the source zone, not on 1970-01-01.
                if (source.contains("-") && !source.contains(":")) {
                    // 年-月-日
                    TemporalAccessor temporalAccessor = STANDARD_DATE_FORMATTER_FLEX.parse(source);
                    int year = temporalAccessor.get(ChronoField.YEAR);
                    int monthOfYear = temporalAccessor.get(ChronoField.MONTH_OF_YEAR);
                    int dayOfMonth = temporalAccessor.get(ChronoField.DAY_OF_MONTH);
                    return ZonedDateTime.of(year, monthOfYear, dayOfMonth, 0, 0, 0, 0, sourceTz);
                } else if (!source.contains("-") && source.contains(":")) {
                    // 时:分:秒
                    TemporalAccessor temporalAccessor = STANDARD_TIME_FORMATTER_FLEX.parse(source);
                    int hourOfDay = temporalAccessor.get(ChronoField.HOUR_OF_DAY);
                    int minuteOfHour = temporalAccessor.get(ChronoField.MINUTE_OF_HOUR);
                    int secondOfMinute = temporalAccessor.get(ChronoField.SECOND_OF_MINUTE);
                    // Nanoseconds from now() are kept, because only hour, minute and second are
                    // replaced. Two calls with the same input therefore differ slightly.
                    return ZonedDateTime.now(sourceTz).with(ChronoField.HOUR_OF_DAY, hourOfDay)
                            .with(ChronoField.MINUTE_OF_HOUR, minuteOfHour)
                            .with(ChronoField.SECOND_OF_MINUTE, secondOfMinute);
                } else {
                    // The flexible pattern accepts one or two digits per field, so "2020-1-2
                    // 3:4:5" and "2020-01-02 03:04:05" parse alike. The zone is attached from
                    // sourceTz because the text carries none.
                    return ZonedDateTime.parse(source, STANDARD_DATETIME_FORMATTER_FLEX.withZone(sourceTz));
                }
            } catch (DateTimeParseException e) {
                LOGGER.warn("Failed to parse input time string {}.", source, e);

                // On a parse failure this returns the current time in the system default zone, not
                // in sourceTz, and the bad input is only logged.
                return ZonedDateTime.now();
            }
        }
    }
}
