package com.huawei.mateinfo.sdk.jsonf.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Value helpers of the org.json provider: normalising numbers to the forms org.json stores
 * (byte/short/small long as int, float as the double of its decimal text), quote handling and type
 * checks.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    /**
     * Byte, Short and Long values within the int range become Integer, Float becomes the Double of
     * its decimal text (1.1f gives 1.1); any other number is returned unchanged.
     *
     * @param input number
     * @return normalised number
     */
    public static Number transformNumber(Number input) {
        // A Float widened directly would give 1.100000023841858 for 1.1f. Going through
        // Float.toString gives "1.1", and so 1.1.
        if (input instanceof Float) {
            return transformFloat(input.floatValue());
        }
        if (input instanceof Byte || input instanceof Short) {
            return input.intValue();
        }
        if (input instanceof Long) {
            return transformLong(input.longValue());
        }
        return input;
    }

    public static int transformByte(byte value) {
        return value;
    }

    public static int transformShort(short value) {
        return value;
    }

    public static Number transformLong(long value) {
        // Both bounds are inclusive. 2147483647L becomes Integer, while 2147483648L stays Long.
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }

    public static double transformFloat(float value) {
        // Example: 0.1f gives "0.1" and then 0.1d, not 0.10000000149011612.
        return Double.parseDouble(Float.toString(value));
    }

    /**
     * Whether the text is enclosed in double or single quotes.
     *
     * @param input text
     * @return true if quoted
     */
    public static boolean hasQuotes(String input) {
        // A lone quote character both starts and ends with a quote. The length check keeps it from
        // counting as quoted text.
        if (input == null || input.length() < 2) {
            return false;
        }
        // Both ends must carry the same quote kind, so 'abc" is not quoted.
        return input.startsWith("\"") && input.endsWith("\"") || input.startsWith("'") && input.endsWith("'");
    }

    /**
     * Removes enclosing quotes; unquoted text is returned unchanged.
     *
     * @param input text
     * @return text without the enclosing quotes
     */
    public static String stripQuotes(String input) {
        // Only one outer pair is removed, so ''x'' gives 'x'.
        return hasQuotes(input) ? input.substring(1, input.length() - 1) : input;
    }

    /**
     * Whether the number text is written with a fraction or an exponent (or is "-0").
     *
     * @param val number text
     * @return true for decimal notation
     */
    public static boolean isDecimalNotation(String val) {
        // val must not be null. "-0" counts as decimal so that it is read as a double; an int
        // cannot keep the minus sign of zero.
        return val.indexOf('.') > -1 || val.indexOf('e') > -1 || val.indexOf('E') > -1 || "-0".equals(val);
    }

    public static boolean isArray(Object obj) {
        // Primitive arrays such as int[] count as arrays too.
        return obj != null && (obj.getClass().isArray() || obj instanceof Collection || obj instanceof JSONArray);
    }

    public static boolean isBoolean(Object obj) {
        return obj instanceof Boolean;
    }

    public static boolean isNumber(Object obj) {
        return obj instanceof Number;
    }

    public static boolean isString(Object obj) {
        // A Character value counts as a string.
        return obj instanceof CharSequence || obj instanceof Character;
    }

    public static boolean isNumber(Class<?> clazz) {
        // Primitive number types count as numbers, but char does not.
        return clazz != null && (Number.class.isAssignableFrom(clazz) || clazz == byte.class || clazz == short.class
            || clazz == int.class || clazz == long.class || clazz == float.class || clazz == double.class);
    }

    public static boolean isBoolean(Class<?> clazz) {
        return clazz == Boolean.class || clazz == boolean.class;
    }

    public static boolean isChar(Class<?> clazz) {
        return clazz == Character.class || clazz == char.class;
    }

    public static boolean isString(Class<?> clazz) {
        // This accepts any CharSequence type, such as StringBuilder. Character is covered by
        // isChar.
        return clazz != null && CharSequence.class.isAssignableFrom(clazz);
    }

    public static boolean isEnum(Class<?> clazz) {
        return clazz != null && Enum.class.isAssignableFrom(clazz);
    }

    public static boolean isClass(Class<?> clazz) {
        return clazz == Class.class;
    }

    public static boolean isJdkDate(Class<?> clazz) {
        return clazz != null && (Date.class.isAssignableFrom(clazz) || Calendar.class.isAssignableFrom(clazz));
    }

    /**
     * Java type of an org.json value: List for arrays, Map for objects, the number's own class
     * (Integer, Long, Double, BigInteger, BigDecimal), Boolean, String, and Object for null.
     *
     * @param obj value
     * @return its type
     */
    public static Class<?> getTypeClass(Object obj) {
        // The org.json null sentinel is typed like a Java null.
        if (obj == null || obj == JSONObject.NULL) {
            return Object.class;
        }
        // Collections, Java arrays and JSONArray all report List.
        if (isArray(obj)) {
            return List.class;
        }
        if (obj instanceof JSONObject || obj instanceof Map) {
            return Map.class;
        }
        // These are already the forms org.json stores, so they keep their own class.
        if (obj instanceof Integer || obj instanceof Long || obj instanceof Double || obj instanceof BigInteger
            || obj instanceof BigDecimal) {
            return obj.getClass();
        }
        if (obj instanceof Number) {
            // Other numbers report their normalised class: Byte or Short give Integer, and Float
            // gives Double. Any other Number subclass keeps its own class.
            return transformNumber((Number) obj).getClass();
        }
        if (isBoolean(obj)) {
            return Boolean.class;
        }
        if (isString(obj)) {
            return String.class;
        }
        return Object.class;
    }

    /**
     * Innermost component type of a (multi-dimensional) array type, e.g. String for String[][].
     *
     * @param clazz array type
     * @return innermost component type, or the class itself if it is not an array
     */
    public static Class<?> getInnerComponentType(Class<?> clazz) {
        Class<?> type = clazz;
        // clazz must not be null. Each step removes one dimension, so String[][] gives String[]
        // and then String.
        while (type.isArray()) {
            type = type.getComponentType();
        }
        return type;
    }
}
