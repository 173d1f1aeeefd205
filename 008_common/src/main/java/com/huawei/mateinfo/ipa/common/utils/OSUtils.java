package com.huawei.mateinfo.ipa.common.utils;

import java.util.Locale;

/**
 * Operating system checks.
 */
public final class OSUtils {
    private OSUtils() {
    }

    /**
     * @return true when the JVM runs on Windows (the os.name system property starts with "Windows")
     */
    public static boolean isWindowsOS() {
        // Default "" so a missing property gives false rather than a NullPointerException.
        String osName = System.getProperty("os.name", "");
        // Locale.ROOT: under a Turkish default locale "WINDOWS" would lowercase with a dotless i.
        return osName.toLowerCase(Locale.ROOT).startsWith("windows");
    }
}
