/*
 * Request wrapper that, when normalization is enabled, serves normalized URI and URL values from
 * RequestUtils, computed on first use and then cached. It also lowers the timeout of any session
 * it returns to the configured cap. Both behaviors read the shared SecureHttpConfiguration, whose
 * interval is always positive.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.RequestUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * 对原来HttpServletRequest的包装类,用于实现标准化URL处理和Session超时时间
 * 
 */
public final class SecureHttpRequest extends HttpServletRequestWrapper{

	/**
	 * SecureHttpConfiguration
	 */
	private SecureHttpConfiguration configuration = null;
	/**
	 * 标准化的request.getRequestURI()
	 */
	private String normalizeUri = null;
	/**
	 * 标准化的request.getRequestURL()
	 */
	private String normalizeUrl = null;

	/**
	 * 构造方法
	 * 
	 * @param request - HttpServletRequest
	 * @param configuration - SecureHttpConfiguration
	 */
	public SecureHttpRequest(HttpServletRequest request, SecureHttpConfiguration configuration) {
		super(request);
		this.configuration = configuration;
	}

	/**
	 * 获取请求的URI
	 * @return normalizeUri
	 */
	@Override
	public String getRequestURI() {
		if(configuration.isNormalizeUrl()) {
			// Lazy cache: the normalized URI is computed once per wrapper, and each wrapper serves
			// one request.
			if(normalizeUri == null) {
				normalizeUri = RequestUtils.getNormalizeRequestURI(getRequest());
			}
			return normalizeUri;
		}
		return super.getRequestURI();
	}

	/**
	 * 获取请求的URL
	 * @return URL 标准化URL字符集合
	 */
	@Override
	public StringBuffer getRequestURL() {
		if(configuration.isNormalizeUrl()) {
			if(normalizeUrl == null) {
				normalizeUrl = RequestUtils.getNormalizeRequestURL(getRequest());
			}
			// A fresh StringBuffer per call keeps callers who append to it from altering the
			// cached string.
			return new StringBuffer(normalizeUrl);
		}
		return super.getRequestURL();
	}

	/**
	 * 获取session的请求
	 * @return session
	 */
    @Override
    public HttpSession getSession() {
        // Both getSession variants pass through the cap, so a session returned by this wrapper
        // cannot keep a timeout above the configured value.
        HttpSession session = super.getSession();
        return resetSessionInactiveInterval(session);
    }

	/**
	 * 获取session的请求
	 * @param create (true or false是否创建)
	 * @return session
	 */
    @Override
    public HttpSession getSession(boolean create) {
        HttpSession session = super.getSession(create);
        return resetSessionInactiveInterval(session);
    }

	/**
	 * 如果session不为空且session超时时间大于设置的最大超时时间，设置session过期时间为最大超时时间。
	 * @param session
	 * @return session
	 */
    private HttpSession resetSessionInactiveInterval(HttpSession session){
        // Only a longer timeout is lowered, e.g. 3600 against a cap of 1800 becomes 1800; shorter,
        // zero or negative values stay, and a null session from getSession(false) passes through.
        if(session != null && session.getMaxInactiveInterval()>configuration.getMaxSessionInactiveInterval()) {
        	session.setMaxInactiveInterval(configuration.getMaxSessionInactiveInterval());
        }
        return session;
    }
}
