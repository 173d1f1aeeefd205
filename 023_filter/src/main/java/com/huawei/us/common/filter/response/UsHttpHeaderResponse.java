/*
 * Wraps a servlet response so that each value passed to setHeader or addHeader is checked by
 * solveValue first. A rejected value raises IllegalArgumentException before the wrapped response
 * sees the header.
 */
package com.huawei.us.common.filter.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * HTTP Header安全校验(是否包含敏感信息):<br>
 *
 */
public class UsHttpHeaderResponse extends HttpServletResponseWrapper {

    /**
     * Uses matches(), so every char of the value must lie in U+0000 to U+00FF. For example, "café"
     * passes, but a value with a CJK character fails.
     */
    public static final Pattern PATTERN_COMPILE = Pattern.compile("[\\x00-\\xff]*");

    public UsHttpHeaderResponse(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void setHeader(String name, String value) {
        solveValue(value);
        super.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        solveValue(value);
        super.addHeader(name, value);
    }

    /**
     * Null or empty values skip both checks. The user.home property is read on each call, and an
     * unset or empty property disables that check.
     */
    private void solveValue(String value) {
        if (StringUtils.isNotEmpty(value)) {
            if (!hasOnlyNormalCharacter(value)) {
                throw new IllegalArgumentException("invalid character in value");
            }
            String userDir = System.getProperties().getProperty("user.home");
            if (StringUtils.isNotEmpty(userDir) && value.contains(userDir)) {
                throw new IllegalArgumentException("realPath should not appear in value");
            }
        }
    }

    private boolean hasOnlyNormalCharacter(final String param)
    {
        Matcher matcher = PATTERN_COMPILE.matcher(param);
        return matcher.matches();
    }
}
