package com.huawei.us.common.string;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers: Unicode normalization, splitting of comma-separated settings and the location of the
 * application folder ("cars") that holds the deployed applications.
 */
public final class UsStringUtils {
    /**
     * Matched as a whole path segment, so a folder such as "mycars" never counts.
     */
    private static final String CARS = "cars";

    private UsStringUtils() {
    }

    /**
     * Normalizes a string to Unicode form NFKC, so look-alike forms (e.g. full-width characters) become
     * their plain form before any check.
     *
     * @param src string to normalize
     * @return the normalized string, null for null
     */
    public static String normalizeString(String src) {
        return src == null ? null : Normalizer.normalize(src, Normalizer.Form.NFKC);
    }

    /**
     * Splits a comma-separated setting into its trimmed, non-empty items.
     *
     * @param str comma-separated list, may be null
     * @return the items, an empty array for null or blank input
     */
    public static String[] strToArray(String str) {
        if (StringUtils.isBlank(str)) {
            return new String[0];
        }
        // Blank items are dropped: " a, ,b," gives ["a", "b"].
        return Arrays.stream(str.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).toArray(String[]::new);
    }

    /**
     * Gets the "cars" folder (the folder holding each deployed application, each with its WEB-INF) from
     * the URL of the class-path root, e.g. "file:/opt/server/cars/app/WEB-INF/classes/" gives
     * "/opt/server/cars".
     *
     * @param url URL of the class-path root
     * @return path of the cars folder
     */
    public static String getCarsPath(String url) {
        // Decoding turns "%20" into spaces; backslashes become slashes so Windows paths match the
        // searches below.
        String path = URLDecoder.decode(StringUtils.removeStart(url, "file:"), StandardCharsets.UTF_8)
            .replace('\\', '/');
        int index = path.indexOf('/' + CARS + '/');
        if (index >= 0) {
            // The first "/cars/" wins: "/opt/server/cars/app/" has it at index 11, and 11 + 4 + 1
            // = 16 keeps "/opt/server/cars".
            return path.substring(0, index + CARS.length() + 1);
        }
        // No cars folder on the path: the folder holding the application (the parent of its WEB-INF).
        index = path.indexOf("/WEB-INF/");
        if (index >= 0) {
            // Goes one folder above the application: "/srv/app/WEB-INF/classes/" gives "/srv";
            // "/WEB-INF/x" has no parent and gives "".
            String parent = new File(path.substring(0, index)).getParent();
            return parent == null ? path.substring(0, index) : parent;
        }
        // Last resort: "/srv/classes/" gives "/srv/classes/cars".
        return StringUtils.removeEnd(path, "/") + '/' + CARS;
    }
}
