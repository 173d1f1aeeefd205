package com.huawei.security.validator.requestmapping;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * Base class of RequestSpecificMappingInfo holding the URL patterns, request methods and data pattern.
 */
public class RequestMappingInfo {
    /**
     * Multipliers that mix the patterns and methods hashes so that swapping the two arrays changes
     * the hash.
     */
    private static final int PATTERNS_NUM = 23;
    private static final int METHODS_NUM = 29;

    /**
     * Ant-style URL patterns.
     */
    protected final String[] patterns;

    /**
     * URL request method.
     */
    protected final String[] methods;

    /**
     * Pattern according to which the request body data is verified.
     */
    protected final String dataPattern;

    /**
     * Null arrays become empty arrays and an empty data pattern becomes "", so later code never
     * has to check fields for null.
     */
    RequestMappingInfo(String[] patterns, String[] methods, String dataPattern) {
        this.patterns = patterns != null ? patterns : new String[0];
        this.methods = methods != null ? methods : new String[0];
        this.dataPattern = !StringUtils.isEmpty(dataPattern) ? dataPattern : "";
    }

    /**
     * Matching ignores case, so "get" matches "GET"; an empty methods array never matches
     * anything.
     */
    private static boolean checkRequestMethod(String[] methodsArray, String requestMethod) {
        for (String method : methodsArray) {
            if (method.equalsIgnoreCase(requestMethod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether at least one pattern is defined.
     *
     * @return {@code true} if there are patterns, otherwise {@code false}
     */
    public boolean hasPatterns() {
        return this.patterns.length > 0;
    }

    /**
     * Returns the URL patterns.
     *
     * @return patterns contained in {@link String} array
     */
    public String[] getPatterns() {
        return this.patterns;
    }

    /**
     * Returns the request methods.
     *
     * @return all methods
     */
    public String[] getMethods() {
        return this.methods;
    }

    /**
     * Returns the number of request methods.
     *
     * @return {@code int} Number of methods. The value can be {@code 0}.
     */
    public int getMethodCount() {
        return this.methods.length;
    }

    /**
     * Obtains the data pattern.
     *
     * @return the data pattern
     */
    public String getDataPattern() {
        return this.dataPattern;
    }

    /**
     * Checks whether the request method is in the methods.
     *
     * @param requestMethod request Method
     * @return {@code TRUE} is returned if the matching is successful. Otherwise, {@code false} is returned.
     */
    public boolean matchesRequestMethod(String requestMethod) {
        return checkRequestMethod(this.methods, requestMethod);
    }

    @Override
    public boolean equals(Object object) {
        // The getClass().isInstance check makes equality depend on the runtime class, so a base
        // instance and a subclass instance with the same fields are not equal, at least when
        // compared from the subclass side.
        if (object instanceof RequestMappingInfo && getClass().isInstance(object)) {
            RequestMappingInfo other = (RequestMappingInfo) object;
            return Arrays.equals(this.patterns, other.patterns) && Arrays.equals(this.methods, other.methods)
                    && Objects.equals(this.dataPattern, other.dataPattern);
            }
        return false;
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by their contents, which keeps the hash consistent with Arrays.equals
        // in equals.
        return Arrays.hashCode(this.patterns) * PATTERNS_NUM + Arrays.hashCode(this.methods) * METHODS_NUM
                + Objects.hash(this.dataPattern);
    }

    @Override
    public String toString() {
        // Only patterns and methods are printed; dataPattern is left out, so two unequal mappings
        // can print the same text.
        StringBuilder buf = new StringBuilder(16);
        buf.append(Arrays.toString(this.patterns));
        if (this.methods.length > 0) {
            buf.append(',');
            buf.append(Arrays.toString(this.methods));
        }
        return buf.toString();
    }
}
