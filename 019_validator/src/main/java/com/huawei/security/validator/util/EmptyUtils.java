package com.huawei.security.validator.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for strings, collections, maps and string arrays.
 */
public final class EmptyUtils {
    private EmptyUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; a string of spaces has length and is not empty.
        return str == null || str.isEmpty();
    }

    /**
     * True for null or a collection without elements; covers lists and sets.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or a map without entries.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * True for null or an array of length 0.
     */
    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when the string holds at least one non-whitespace character.
     */
    public static boolean hasText(String str) {
        if (str == null) {
            return false;
        }
        // Stops at the first non-whitespace character, so "" and strings of only whitespace return
        // false. For example, "  a" is true at index 2.
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace does not count a non-breaking space, so a string holding only
            // one counts as text.
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the string is not null and not "".
     */
    public static boolean hasLength(String str) {
        // Unlike hasText, "   " passes here.
        return str != null && !str.isEmpty();
    }
}
