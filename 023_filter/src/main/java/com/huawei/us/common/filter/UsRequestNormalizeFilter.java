/*
 * Wraps each HTTP request in a UsSecurityHttpRequest before passing it down the chain, so later
 * filters and servlets receive the wrapper, while any other request passes unchanged. The filter
 * keeps no state, and its init and destroy do nothing.
 */
package com.huawei.us.common.filter;

import com.huawei.us.common.filter.request.UsSecurityHttpRequest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 将http请求包装为UsSecurityHttpRequest的过滤器
 *
 */
public class UsRequestNormalizeFilter implements Filter {

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterchain)
        throws IOException, ServletException {
        // The instanceof test keeps the cast from failing on non-HTTP requests.
        if (request instanceof HttpServletRequest) {
            UsSecurityHttpRequest securityRequest = new UsSecurityHttpRequest((HttpServletRequest) request);
            filterchain.doFilter(securityRequest, response);
        }
        else {
            filterchain.doFilter(request, response);
        }
    }

    @Override
    public void init(FilterConfig filterconfig) throws ServletException {
    }
}
