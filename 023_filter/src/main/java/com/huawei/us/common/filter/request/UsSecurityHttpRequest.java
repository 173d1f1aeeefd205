/*
 * Wraps a servlet request so that getRequestURI and getRequestURL return values computed by
 * UsUriUtils from the wrapped request, not the container's own. Each value is computed on first
 * use and kept in a field for this wrapper. A NormalizeOutOfLimitException is logged with the
 * client IP and rethrown.
 */
package com.huawei.us.common.filter.request;

import com.huawei.us.common.exception.NormalizeOutOfLimitException;
import com.huawei.us.common.http.UsHttpUtils;
import com.huawei.us.common.url.UsUriUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重写获取URL部分代码
 *
 */
public class UsSecurityHttpRequest extends HttpServletRequestWrapper {

    private static final Logger logger = LoggerFactory.getLogger(UsSecurityHttpRequest.class);
    /**
     * Cached result for getRequestURL. It stays null if the first call throws, so a later call
     * tries again.
     */
    private String normalize_url = null;
    private String normalize_uri = null;

    public UsSecurityHttpRequest(HttpServletRequest request) {
        super(request);
    }

    /**
     * 重写getRequestURI()方法
     *
     */
    @Override
    public String getRequestURI() {
        if (normalize_uri == null) {
            try {
                normalize_uri = UsUriUtils.getRequestURI((HttpServletRequest) getRequest());
            } catch (NormalizeOutOfLimitException e) {
                logger.error("The request url length is out of limit, clientIp is: {} ", UsHttpUtils.getRealIP((HttpServletRequest) getRequest()));
                // The exception is rethrown unchanged so the caller still fails. No throws clause
                // is declared, so it must be unchecked.
                throw e;
            }
        }
        return normalize_uri;
    }

    /**
     * 重写getRequestURL()方法
     *
     */
    @Override
    public StringBuffer getRequestURL() {
        if (normalize_url == null) {
            try {
                normalize_url = UsUriUtils.getRequestURL((HttpServletRequest) getRequest());
            } catch (NormalizeOutOfLimitException e) {
                logger.error("The request url length is out of limit, clientIp is: {} ", UsHttpUtils.getRealIP((HttpServletRequest) getRequest()));
                throw e;
            }
        }
        // A new StringBuffer is built on each call, so a caller that appends to it leaves the
        // cached string unchanged.
        return new StringBuffer(normalize_url);
    }
}
