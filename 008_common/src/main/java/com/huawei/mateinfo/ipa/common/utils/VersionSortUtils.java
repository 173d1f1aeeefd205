package com.huawei.mateinfo.ipa.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Compares dotted version strings segment by segment as numbers, e.g. "2.9.0" &lt; "2.10.0" and
 * "1.06.15" equals "1.6.15". Missing segments count as 0; a blank version is lower than any other.
 */
public final class VersionSortUtils {
    private VersionSortUtils() {
    }

    public static boolean greaterOrEqual(String version, String other) {
        return compare(version, other) >= 0;
    }

    public static boolean isGreaterThan(String version, String other) {
        return compare(version, other) > 0;
    }

    public static boolean isSmallerThan(String version, String other) {
        return compare(version, other) < 0;
    }

    /**
     * @return negative, zero or positive as version is lower than, equal to or higher than other
     */
    private static int compare(String version, String other) {
        if (StringUtils.isBlank(version) || StringUtils.isBlank(other)) {
            // False sorts before true, so a blank version is lower; two blanks are equal.
            return Boolean.compare(StringUtils.isNotBlank(version), StringUtils.isNotBlank(other));
        }
        // split drops trailing empty strings, so "1.2." reads as "1.2"; an inner empty segment as
        // in "1..2" counts as 0.
        String[] left = version.trim().split("\\.");
        String[] right = other.trim().split("\\.");
        // Runs to the longer array, so "1.0" and "1" compare equal.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int result = Long.compare(segment(left, i), segment(right, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Leading digits of a segment ("0-SNAPSHOT" gives 0); a missing segment or one without digits
     * gives 0.
     */
    private static long segment(String[] segments, int index) {
        if (index >= segments.length) {
            return 0;
        }
        // At most 18 digits so the number always fits a long; "06" gives 6, and a longer digit run
        // keeps only its first 18.
        String digits = segments[index].replaceFirst("^(\\d{0,18}).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
