/*
 * Strips one leading and one trailing quote from a regular expression and compiles it once for
 * each expression and case-sensitivity pair. The compiled Pattern is kept in a static concurrent
 * map shared by every caller. Each value is then tested either as a whole-string match or as a
 * substring search.
 */
package com.huawei.us.kcms.common.base.validation.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式的执行工具
 * 
 *
 */
public class RegExpExecutor {
    private static final ConcurrentHashMap<String, Pattern> CACHE_COMPILE_RESULT
        = new ConcurrentHashMap<String, Pattern>(64);
    
    /**
     * 单引号
     */
    private static final String SINGLE_QUOTATION_MARKS = "'";
    
    /**
     * 双引号
     */
    private static final String DOUBLE_QUOTATION_MARKS = "\"";
    
    /**
     * 工具方法，用来验证正则表达式
     * @param expression - 正则表达式
     * @param caseSensitive - 是否区分大小写
     * @param value - 要验证的值
     * @param isFind - 是否用find方法, 用来支持包含
     * @return 验证的结果
     */
    public static boolean validate(String expression, boolean caseSensitive, String value, boolean isFind) {
        // A null expression becomes the literal text "null" here, so it compiles as an ordinary
        // pattern and does not throw.
        String expressionTemp = String.valueOf(expression);
        if (expressionTemp.startsWith(SINGLE_QUOTATION_MARKS) || expressionTemp.startsWith(DOUBLE_QUOTATION_MARKS)) {
            expressionTemp = expressionTemp.substring(1);
        }
        
        if (expressionTemp.endsWith(SINGLE_QUOTATION_MARKS) || expressionTemp.endsWith(DOUBLE_QUOTATION_MARKS)) {
            expressionTemp = expressionTemp.substring(0, expressionTemp.length() - 1);
        }        
        
        // The cache key combines the cleaned expression with the flag, for example "^[01]$true",
        // so case-sensitive and case-insensitive compilations are kept apart.
        String key = expressionTemp + caseSensitive;
        Pattern pattern = CACHE_COMPILE_RESULT.get(key);
        // A null value is matched as the four-letter text "null", not rejected.
        String compare = String.valueOf(value);
        
        if (null == pattern) {
            if (caseSensitive) {// 区分大小写
                pattern = Pattern.compile(expressionTemp);
            } else {// 不区分大小写
                pattern = Pattern.compile(expressionTemp, Pattern.CASE_INSENSITIVE);
            }
            
            // If another thread cached this key first, putIfAbsent returns that Pattern, and the
            // cached instance is used instead of the local one.
            if (null != CACHE_COMPILE_RESULT.putIfAbsent(key, pattern)) {
                pattern = CACHE_COMPILE_RESULT.get(key);
            }
        }
        
        Matcher matcher = pattern.matcher(compare);
        boolean result;
        // For the pattern "ab" and the value "xaby", find returns true but matches returns false.
        if (isFind) {
            result = matcher.find();
        } else {
            result = matcher.matches();
        }
        return result;
    }
}
