package com.huawei.us.common.url;

import com.huawei.us.common.exception.NormalizeOutOfLimitException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the paths of a request in normalized form: non-printable and non-ASCII characters and ".."
 * sequences are removed, and texts over {@value #MAX_LENGTH} characters are refused.
 */
public final class UsUriUtils {
    /**
     * Longest text normalize accepts.
     */
    public static final int MAX_LENGTH = 8192;

    private static final String DOUBLE_DOT = "..";

    private UsUriUtils() {
    }

    /**
     * Gets the path of the request inside the application (servlet path plus path info, without the query
     * string), whatever the servlet mapping.
     *
     * @param request the request
     * @return the normalized path
     */
    public static String getRequestPath(HttpServletRequest request) {
        String path = StringUtils.defaultString(request.getServletPath())
            + StringUtils.defaultString(request.getPathInfo());
        if (path.isEmpty()) {
            // Some containers leave both empty for the default servlet: take the URI after the context.
            path = StringUtils.removeStart(StringUtils.defaultString(request.getRequestURI()),
                request.getContextPath());
        }
        return normalize(path);
    }

    /**
     * Gets the normalized request URI.
     *
     * @param request the request
     * @return the normalized URI
     */
    public static String getRequestURI(HttpServletRequest request) {
        return normalize(request.getRequestURI());
    }

    /**
     * Gets the normalized request URL.
     *
     * @param request the request
     * @return the normalized URL
     */
    public static String getRequestURL(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        return normalize(url == null ? null : url.toString());
    }

    /**
     * Gets the normalized servlet path.
     *
     * @param request the request
     * @return the normalized servlet path
     */
    public static String getServletPath(HttpServletRequest request) {
        return normalize(request.getServletPath());
    }

    /**
     * Removes every character outside printable ASCII, then every ".." sequence.
     *
     * @param path text to normalize, may be null
     * @return the normalized text, null for null
     * @throws NormalizeOutOfLimitException if the text is longer than {@value #MAX_LENGTH}
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        // The limit applies to the raw length, before any character is removed.
        if (path.length() > MAX_LENGTH) {
            throw new NormalizeOutOfLimitException("The length " + path.length() + " is over the limit " + MAX_LENGTH);
        }
        // The result is never longer than the input.
        StringBuilder sb = new StringBuilder(path.length());
        for (char c : path.toCharArray()) {
            // Keeps ' ' to '~' only: tabs, line breaks, NUL and every non-ASCII character (e.g.
            // "é") are dropped, not encoded.
            if (c >= ' ' && c <= '~') {
                sb.append(c);
            }
        }
        // Filtering runs first so a control character between two dots cannot hide the pair: "a.",
        // NUL, ".b" becomes "a..b", then "ab". "/a/../b" gives "/a//b".
        String result = sb.toString();
        // A run of dots keeps at most one dot: "..." becomes ".".
        return result.replace(DOUBLE_DOT, "");
    }
}
