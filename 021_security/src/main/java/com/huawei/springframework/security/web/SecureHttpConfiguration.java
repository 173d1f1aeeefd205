/*
 * Holder for SecureHttpFilter settings: the session timeout cap, whether URLs are normalized, and
 * the compiled redirect-domain whitelist patterns that SecureHttpResponse reads. The constructor
 * validates and compiles everything up front, so an invalid configuration fails at construction.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.EmptyUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * SecureHttpFilter的配置
 */
public class SecureHttpConfiguration {
    /**
     * Session 过期时间
     */
    private int maxSessionInactiveInterval;
    /**
     * 标准化URL处理
     */
    private boolean normalizeUrl;
    /**
     * 安全域名白名单
     */
    private List<Pattern> domainWhiteList = null;

    /**
     * SecureHttpConfiguration
     * 
     * @param max_session_inactive_interval -Session最大过期时间，必须大于0
     * @param normalize_url -标准化URL处理
     * @param whiteDomainList -安全域名白名单
     */
    public SecureHttpConfiguration(final int max_session_inactive_interval, final boolean normalize_url,
            final List<String> whiteDomainList) {
        normalizeUrl = normalize_url;
        // 判断session过期时间是否大于0
        if (max_session_inactive_interval <= 0) {
            // A value of zero or below is rejected, so SecureHttpRequest can rely on a positive
            // cap.
            throw new IllegalArgumentException("The parameter max_session_inactive_interval must larger than zero.");
        }
        maxSessionInactiveInterval = max_session_inactive_interval;
        // 编译安全域名白名单
        if (!EmptyUtils.isEmpty(whiteDomainList)) {
            domainWhiteList = new LinkedList<Pattern>();
            for (String whiteDomain : whiteDomainList) {
                // Each entry is compiled as a regex, and a bad one throws PatternSyntaxException;
                // a list that EmptyUtils.isEmpty reports as empty leaves domainWhiteList null.
                domainWhiteList.add(Pattern.compile(whiteDomain));
            }
        }
    }

    /**
     * 获取安全白名单
     * 
     * @return domainWhiteList -安全白名单列表
     */
    public List<Pattern> getDomainWhiteList() {
        // Returns the internal list itself, or null when no whitelist was given;
        // SecureHttpResponse treats null as no whitelist.
        return domainWhiteList;
    }

    /**
     * 获取session过期时间
     * 
     * @return maxSessionInactiveInterval -session过期时间
     */
    public int getMaxSessionInactiveInterval() {
        return maxSessionInactiveInterval;
    }

    /**
     * 获取标准化URL处理的值
     * 
     * @return normalizeUrl -标准化URL处理的值
     */
    public boolean isNormalizeUrl() {
        return normalizeUrl;
    }
}
