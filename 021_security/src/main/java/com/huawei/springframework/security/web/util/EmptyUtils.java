package com.huawei.springframework.security.web.util;

import java.util.List;
import java.util.Map;

/**
 * Empty checks for strings, lists and maps used by the filters when reading their settings.
 */
public final class EmptyUtils {
    private EmptyUtils() {}

    /**
     * Whether the string holds at least one non-whitespace character.
     *
     * @param value string to check
     * @return true if the string has text
     */
    public static boolean hasText(String value) {
        // trim removes every character up to U+0020, control characters included, and no other
        // Unicode space. So "\t\n" is false and " a" is true.
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Whether the string is null or has length zero.
     *
     * @param value string to check
     * @return true if null or empty
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Whether the list is null or has no element.
     *
     * @param list list to check
     * @return true if null or empty
     */
    public static boolean isEmpty(List<?> list) {
        // Takes a List only, so a Set does not fit this overload.
        return list == null || list.isEmpty();
    }

    /**
     * Whether the map is null or has no entry.
     *
     * @param map map to check
     * @return true if null or empty
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
