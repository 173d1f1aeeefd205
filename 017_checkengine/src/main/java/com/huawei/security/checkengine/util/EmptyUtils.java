package com.huawei.security.checkengine.util;

import java.util.Map;

/**
 * Null and emptiness checks for strings and maps.
 */
public final class EmptyUtils {
    private EmptyUtils() {
    }

    /**
     * Whether a string is null or has no characters.
     *
     * @param value string
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Whether a map is null or has no entries.
     *
     * @param map map
     * @return true for null or an empty map
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Whether a string has at least one character.
     *
     * @param value string
     * @return true when not null and not ""
     */
    public static boolean hasLength(String value) {
        // Unlike hasText, a string of spaces only has length and returns true here.
        return !isEmpty(value);
    }

    /**
     * Whether a string holds at least one character that is not white space.
     *
     * @param value string
     * @return true when not null and not blank
     */
    public static boolean hasText(String value) {
        // trim() removes only characters up to U+0020. A value made only of no-break or other
        // Unicode spaces therefore counts as text.
        return value != null && !value.trim().isEmpty();
    }
}
