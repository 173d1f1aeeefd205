/*
 * Matches string values against configured regular expressions. Each distinct expression and case
 * mode is compiled once and reused from a shared concurrent cache. validateWithPreExpressions
 * chains several such checks and requires every pre-expression, then the main expression, to pass.
 */
package com.huawei.security.validator.util;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * 正则表达式执行器
 *
 */
public final class RegExpExecutor {
    /**
     * Keyed by the unquoted expression with true or false appended, so each case mode is cached
     * separately. Two threads may compile the same key at once; the later put replaces an equal
     * pattern.
     */
    private static final Map<String, Pattern> CACHE_COMPILE_RESULT = new ConcurrentHashMap<String, Pattern>(64);
    private RegExpExecutor() {
    }

    /**
     * 校验是否匹配正则表达式
     *
     * @param expression 表达式
     * @param caseSensitive 是否区分大小写
     * @param value 校验值
     * @param isFind 是否搜索
     * @param <T> 任意类型
     * @return 是否匹配
     */
    public static <T> boolean validate(String expression, boolean caseSensitive, T value, boolean isFind) {
        boolean result = true;
        String inputExpression = expression;
        // Non-string values, null included, are not checked and count as a match.
        if (!(value instanceof String)) {
            return result;
        }

        //remove prefix and postfix apostrophes.
        if (inputExpression.startsWith("'") || inputExpression.startsWith("\"")) {
            inputExpression = inputExpression.substring(1);
        }

        if (inputExpression.endsWith("'") || inputExpression.endsWith("\"")) {
            inputExpression = inputExpression.substring(0, inputExpression.length() - 1);
        }

        Pattern pattern;
        String key = inputExpression + caseSensitive;
        pattern = CACHE_COMPILE_RESULT.get(key);
        if (pattern == null) {
            if (caseSensitive) {
                pattern = Pattern.compile(inputExpression);
            } else {
                pattern = Pattern.compile(inputExpression, Pattern.CASE_INSENSITIVE);
            }
            CACHE_COMPILE_RESULT.put(key, pattern);
        }
        String compare = String.valueOf(value);
        Matcher matcher = pattern.matcher(compare);
        // find accepts a match anywhere in the value, while matches requires the whole value: a+
        // finds a match in xay but does not match it.
        if (isFind) {
            result = matcher.find();
        } else {
            result = matcher.matches();
        }
        return result;
    }

    /**
     * 从前缀开始比较
     *
     * @param expression 表达式
     * @param preExpressions 前缀字符串数组
     * @param caseSensitive 是否区分大小写
     * @param value 校验值
     * @param isFind 是否搜索
     * @param <T> 任意类型
     * @return 是否匹配
     */
    public static <T> boolean validateWithPreExpressions(
            String expression, String[] preExpressions, boolean caseSensitive, T value, boolean isFind) {
        // A null or empty main expression fails at once, before any pre-expression runs. An empty
        // preExpressions array behaves like null.
        if (StringUtils.isEmpty(expression)) {
            return false;
        }
        if (Objects.isNull(preExpressions)) {
            return validate(expression, caseSensitive, value, isFind);
        } else {
            for (String preExpression : preExpressions) {
                if (!validate(preExpression, caseSensitive, value, isFind)) {
                    return false;
                }
            }
            return validate(expression, caseSensitive, value, isFind);
        }
    }

}
