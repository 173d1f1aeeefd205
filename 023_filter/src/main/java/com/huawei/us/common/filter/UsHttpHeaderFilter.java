package com.huawei.us.common.filter;

import com.huawei.us.common.filter.response.UsHttpHeaderResponse;
import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;
import com.huawei.us.common.url.UsUriUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class UsHttpHeaderFilter implements Filter {

    private final PathMatcher pathMatcher = new AntPathMatcher();

    private String[] whiteListURLs = null;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        initConfig();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
        String currentURL = UsUriUtils.getRequestPath(httpRequest);
        if (isWhiteURL(currentURL)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        Enumeration requestHeadNames = httpRequest.getHeaderNames();

        while ((null != requestHeadNames) && requestHeadNames.hasMoreElements()) {
            String name = String.valueOf(requestHeadNames.nextElement());
            Enumeration headerValues = httpRequest.getHeaders(name);
            while ((null != headerValues) && headerValues.hasMoreElements()) {
                String headerValue = String.valueOf(headerValues.nextElement());
                // only characters in the range U+0001 to U+007F are allowed
                if (!hasOnlyNormalCharacter(headerValue)) {
                    throw new ServletException("invalid character in request header");
                }
            }
        }
        filterChain.doFilter(servletRequest,
            new UsHttpHeaderResponse((HttpServletResponse) servletResponse));
    }

    @Override
    public void destroy() {

    }

    private void initConfig() {
        String whiteListURLStr =
            SystemConfigUtil.getStringValueByName("us.filter.url.httpheader.whitelist", "");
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

    private boolean hasOnlyNormalCharacter(String param) {
        Pattern pattern = Pattern.compile("[\\u0001-\\u007f]*");
        Matcher matcher = pattern.matcher(param);
        return matcher.matches();
    }
}
