/*
 * Reads optional overrides from a Properties object and falls back to caller-supplied defaults,
 * for int, long and Pattern values. All three go through getOverridePropsStr, which yields null
 * when the Properties object is null, the key is absent, or the stored value is not a String. The
 * numeric readers fall back with only a debug log when the text is unusable, whereas getPattern
 * throws when present text does not compile.
 */
package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * properties overwriting for ZIP check.
 *
 */
public final class PropertyUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PropertyUtils.class);

    /**
     * Avoid to construct
     */
    private PropertyUtils() {
        super();
    }

    /**
     * Get the integer value
     *
     * @param propName
     *            propName
     * @param overrideProps
     *            overrideProps
     * @param defaultVal
     *            defaultVal
     * @return return int value
     */
    public static int getInt(String propName, Properties overrideProps, int defaultVal) {
        String op = getOverridePropsStr(propName, overrideProps);
        if (EmptyUtils.isEmpty(op)) {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", propName,
                    defaultVal);
            return defaultVal;
        }
        try {
            // parseInt accepts only an optional sign and decimal digits within the int range, so
            // "12 " with a trailing space, "1e3" or "3000000000" all make this return defaultVal.
            return Integer.parseInt(op);
        } catch (NumberFormatException e) {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is incorrect, use the default value: {}.", propName,
                    defaultVal);
            return defaultVal;
        }
    }

    /**
     * Get the long value
     *
     * @param propName
     *            propName
     * @param overrideProps
     *            overrideProps
     * @param defaultVal
     *            defaultVal
     * @return return long
     */
    public static long getLong(String propName, Properties overrideProps, long defaultVal) {
        String op = getOverridePropsStr(propName, overrideProps);
        if (EmptyUtils.isEmpty(op)) {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", propName,
                    defaultVal);
            return defaultVal;
        }
        try {
            // Same fallback rules as getInt but over the long range, so "3000000000" is accepted
            // here while getInt would fall back.
            return Long.parseLong(op);
        } catch (NumberFormatException e) {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is incorrect, use the default value: {}.", propName,
                    defaultVal);
            return defaultVal;
        }
    }

    /**
     * Get the pattern object
     *
     * @param propName
     *            propName
     * @param overrideProps
     *            overrideProps
     * @param defaultVal
     *            defaultVal
     * @return return Pattern
     * @throws MultipartCheckException
     *             MultipartCheckException
     */
    public static Pattern getPattern(String propName, Properties overrideProps, Pattern defaultVal)
            throws MultipartCheckException {
        String op = getOverridePropsStr(propName, overrideProps);
        // Unlike getInt and getLong, only a null result selects the default; any String present is
        // compiled, and a syntax error aborts with MultipartCheckException instead of falling
        // back.
        if (op != null) {
            try {
                return Pattern.compile(op);
            } catch (PatternSyntaxException e) {
                LOG.error("[WSF-CheckEngine] Override properties for {} is incorrect, not a valid pattern value: {}.",
                        propName, op);
                throw new MultipartCheckException("Failed to parse check rules.", e);
            }
        } else {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", propName,
                    defaultVal);
        }
        return defaultVal;
    }

    /**
     * Get the String object
     *
     * @param propName
     *            propName
     * @param overrideProps
     *            overrideProps
     * @return return String
     */
    private static String getOverridePropsStr(String propName, Properties overrideProps) {
        String op = null;
        if (overrideProps != null) {
            // Hashtable.get is used rather than getProperty, so defaults chained into the
            // Properties object are not consulted, and non-String values stored with put are
            // ignored.
            Object props = overrideProps.get(propName);
            if (props instanceof String) {
                op = (String) props;
            }
        }
        return op;
    }
}
