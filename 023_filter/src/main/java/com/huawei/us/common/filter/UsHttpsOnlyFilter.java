/*
 * Rejects with a ServletException any request whose scheme is not https, compared ignoring case.
 * The check is skipped when us.filter.httpsonly.ctrl is off or when the request path matches an
 * Ant-style pattern from us.filter.url.httpsonly.whitelist. The switch is read on every request
 * and defaults to on, while the whitelist is read once in init.
 */
package com.huawei.us.common.filter;

import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;
import com.huawei.us.common.url.UsUriUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 只允许https请求的过滤器
 *
 */
public class UsHttpsOnlyFilter implements Filter {
    private static final Logger logger = LoggerFactory.getLogger(UsHttpsOnlyFilter.class);

    private final PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * Filled by initConfig; an empty array exempts no path.
     */
    private String[] whiteListURLs = null;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        initConfig();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException {
        // Only the exact value off disables the check; an absent setting leaves it on.
        if ("off".equals(SystemConfigUtil.getStringValueByName("us.filter.httpsonly.ctrl", "on"))) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
        String currentURL = UsUriUtils.getRequestPath(httpRequest);
        if (isWhiteURL(currentURL)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // HTTPS in capitals passes, while http or any other scheme ends the request here.
        if (!StringUtils.equalsIgnoreCase("https", httpRequest.getScheme())) {
            logger.error("the request type is not https, current request type is {}", httpRequest.getScheme());
            throw new ServletException("the request type is not https.");
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {
    }

    /**
     * Reads the exemption patterns once, with an empty default.
     */
    private void initConfig() {
        String whiteListURLStr =
            SystemConfigUtil.getStringValueByName("us.filter.url.httpsonly.whitelist", "");
        whiteListURLs = UsStringUtils.strToArray(whiteListURLStr);
    }

    private boolean isWhiteURL(String currentURL) {
        for (String whiteURL : whiteListURLs) {
            if (pathMatcher.match(whiteURL, currentURL)) {
                return true;
            }
        }
        return false;
    }
}
