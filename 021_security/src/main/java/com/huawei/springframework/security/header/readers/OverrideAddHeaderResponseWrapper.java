/*
 * Response wrapper that turns addHeader into setHeader for selected header names, so each such
 * header keeps one value instead of accumulating duplicates. Four security headers are always in
 * that group, and more names come from a "#;#"-separated list given at construction. Only
 * addHeader is overridden, so setHeader and the typed add methods reach the wrapped response
 * unchanged.
 */
package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.util.EmptyUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 重写HttpServletResponseWrapper的addHeader方法来设置指定header的值
 */
public class OverrideAddHeaderResponseWrapper extends HttpServletResponseWrapper {
    
    /**
     * 分隔符
     */
    private static final String RESPONSE_HEADER_SPLIT = "#;#";
    /**
     * 不允许重复添加的响应header名称集合（小写），多个名称用#;#分隔。
     * X-Frame-Options，X-XSS-Protection，X-Content-Type-Options，Strict-Transport-Security 始终不允许重复添加。
     */
    private Set<String> noDuplicateResponseHeaderSet = new HashSet<String>();

    /**
     * 构造方法
     * 
     * @param response - 原有的response 的值
     * @param noDuplicateResponseHeader -不允许重复添加的header,以"#;#"分隔
     */
    public OverrideAddHeaderResponseWrapper(final HttpServletResponse response, final String noDuplicateResponseHeader) {
        super(response);
        if (EmptyUtils.hasText(noDuplicateResponseHeader)) {
            // Names are trimmed and lower-cased with Locale.ENGLISH so lookups ignore case; for
            // example " X-Custom #;#Cache-Control" yields {"x-custom", "cache-control"}.
            String[] keys = noDuplicateResponseHeader.split(RESPONSE_HEADER_SPLIT);
            for (String key : keys) {
                noDuplicateResponseHeaderSet.add(key.trim().toLowerCase(Locale.ENGLISH));
            }
        } else {
            // With no configured names the set becomes the immutable empty set, leaving only the
            // four fixed headers overridden.
            noDuplicateResponseHeaderSet = Collections.emptySet();
        }
    }

    /**
     * 对不允许重复的头部覆盖其值，否则添加新的头部。
     * X-Frame-Options，X-XSS-Protection，X-Content-Type-Options，Strict-Transport-Security, these headers are overridden.
     * 
     * @param name - 要添加的Header的名称
     * @param value - 要添加的Header的值
     * @see javax.servlet.http.HttpServletResponse#addHeader(String, String)
     */
    @Override
    public void addHeader(final String name, final String value) {
    	
    	// Names that EmptyUtils.isEmpty rejects are dropped without reaching the wrapped response.
    	if(EmptyUtils.isEmpty(name)){
    		return;
    	}
        // 这几个头是不能重复加的，改为覆盖
    	if ("X-XSS-Protection".equalsIgnoreCase(name) || "X-Frame-Options".equalsIgnoreCase(name)
                || "X-Content-Type-Options".equalsIgnoreCase(name)
                || "Strict-Transport-Security".equalsIgnoreCase(name)
                || noDuplicateResponseHeaderSet.contains(name.toLowerCase(Locale.ENGLISH))) {
            // setHeader replaces any existing value, so a second addHeader("X-Frame-Options", ...)
            // overwrites the first instead of adding another header.
            super.setHeader(name, value);
        } else {
            super.addHeader(name, value);
        }
    }
}
