/*
 * Servlet filter that wraps each request in SecureHttpRequest and each response in
 * SecureHttpResponse, both sharing one SecureHttpConfiguration, before continuing the chain. The
 * configuration comes from a constructor or, when none was given, from init parameters read in
 * init. A given server name goes to the static RequestUtils.setServerName and is not held on this
 * instance; doFilter asks RequestUtils.getServerName for the name passed to the response wrapper.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureHttpFilter implements Filter {
    /**
     * session超时时间在web.xml中配置的key
     */
    protected static final String MAXSESSIONINACTIVEINTERVAL_FILTER_CONFIG = "max_session_inactive_interval";
    /**
     * 标准化URL处理在web.xml中配置的key
     */
    protected static final String NORMALIZEURL_FILTER_CONFIG = "normalize_url";
    /**
     * 安全域名白名单在web.xml中配置的key
     */
    protected static final String WHITEDOMAINLIST_FILTER_CONFIG = "white_domain_list";
    /**
     * server_name : 该参数为应用部署的域名
     */
    protected static final String SERVER_NAME = "server_name";
    /**
     * 日志信息
     */
    private static final Logger LOG = LoggerFactory.getLogger(SecureHttpFilter.class);
    /**
     * 安全域名在web.xml中配置各安全域名时用';'分割
     */
    private static final String DOMAIN_SPIT = ";";
    /**
     * SecureHttpConfiguration
     */
    private SecureHttpConfiguration config = null;

    /**
     * 构造方法
     */
    public SecureHttpFilter() {
    }

    /**
     * 构造方法
     * 
     * @param config -SecureHttpConfiguration
     */
    public SecureHttpFilter(final SecureHttpConfiguration config) {
        this(config, null);
    }

    /**
     * 构造方法
     * 
     * @param cfg -SecureHttpConfiguration
     * @param serverName -服务名称
     */
    public SecureHttpFilter(final SecureHttpConfiguration cfg, final String serverName) {
        if (cfg == null) {
            throw new IllegalArgumentException("The SecureHttpConfiguration is null for constructing SecureHttpFilter.");
        }
        // Because init builds a configuration only while config is null, a filter constructed with
        // one ignores the max_session_inactive_interval, normalize_url, white_domain_list and
        // server_name init parameters.
        config = cfg;
        RequestUtils.setServerName(serverName);
    }

    /**
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {
    }

    /**
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        // A new pair of wrappers is made for each request, so the lazy caches in SecureHttpRequest
        // start empty each time.
        chain.doFilter(new SecureHttpRequest(request, config), new SecureHttpResponse(response,
                RequestUtils.getServerName(request), config));
    }

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // 从过滤器配置获取session过期时间
        String maxSessionConf = filterConfig.getInitParameter(MAXSESSIONINACTIVEINTERVAL_FILTER_CONFIG);
        // Default cap of 1800 seconds, used when the parameter is absent, blank or not an integer.
        int maxSessionInactiveInterval = 1800;
        // 判断配置的session超时时间是否为空
        if (EmptyUtils.hasText(maxSessionConf)) {
            // Parsing succeeds for zero or negative numbers; such values reach
            // SecureHttpConfiguration, whose constructor then throws IllegalArgumentException out
            // of init.
            try {
                // 将配置的session过期时间转为int型
                maxSessionInactiveInterval = Integer.parseInt(maxSessionConf);
            } catch (NumberFormatException ex) {
                LOG.info("[WSF-Core] The parameter maxSessionInactiveInterval config error, use the default value: {}.",
                        maxSessionInactiveInterval);
            }
        }

        boolean normalizeUrl = true;
        String normalizeUrlConf = filterConfig.getInitParameter(NORMALIZEURL_FILTER_CONFIG);
        // Only the text "false", in any case, disables normalization; an absent or any other value
        // keeps it on.
        if ("false".equalsIgnoreCase(normalizeUrlConf)) {
            normalizeUrl = false;
        }

        List<String> whiteDomainList = new ArrayList<String>();
        String whiteDomainListConf = filterConfig.getInitParameter(WHITEDOMAINLIST_FILTER_CONFIG);
        if (EmptyUtils.hasText(whiteDomainListConf)) {
            // The list is split on ";" and entries that EmptyUtils.hasText rejects are dropped, so
            // "a\.example\.org;;b\.example\.org" gives two entries; entries are not trimmed and
            // are later compiled as regexes.
            String[] whitelist = whiteDomainListConf.split(DOMAIN_SPIT);
            for (String value : whitelist) {
                if (EmptyUtils.hasText(value)) {
                    whiteDomainList.add(value);
                }
            }
        }

        // Parameters are read above even when a constructor supplied config, but they are used
        // only in this branch, which also takes server_name from the init parameters.
        if (config == null) {
            RequestUtils.setServerName(filterConfig.getInitParameter(SERVER_NAME));
            config = new SecureHttpConfiguration(maxSessionInactiveInterval, normalizeUrl, whiteDomainList);
        }

    }

    /**
     * 设置部署的全域名。
     * 
     * @param serverName -全域名
     */
    public void setServerName(final String serverName) {
        // The name is stored through the static RequestUtils.setServerName, not on this instance;
        // init may replace it when it builds the configuration.
        RequestUtils.setServerName(serverName);
    }

}
