package com.huawei.security.upload.util;

import java.util.List;

/**
 * Empty checks for strings and lists used by the upload module.
 */
public final class EmptyUtils {
    private EmptyUtils() {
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
        // Null and an empty list are treated alike.
        return list == null || list.isEmpty();
    }

    /**
     * Whether the string holds at least one non-whitespace character.
     *
     * @param value string to check
     * @return true if the string has text
     */
    public static boolean hasText(String value) {
        // trim() removes only characters up to U+0020, so a string of only no-break spaces counts
        // as text. isEmpty(String) treats "  " as not empty.
        return value != null && !value.trim().isEmpty();
    }
}
