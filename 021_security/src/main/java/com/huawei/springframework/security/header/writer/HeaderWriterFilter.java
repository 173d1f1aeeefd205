/*
 * Servlet filter that writes fixed response headers, taken from its init parameters, before
 * passing the request on. It then wraps the response in OverrideAddHeaderResponseWrapper so that
 * later addHeader calls for listed names replace values rather than duplicate them. init must run
 * before doFilter because init builds the header map.
 */
package com.huawei.springframework.security.header.writer;

import com.huawei.springframework.security.header.readers.OverrideAddHeaderResponseWrapper;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeaderWriterFilter implements Filter{
	
	private final static String HEADER_VALUE_SPIT = "#;#";
	
	/**
	 * 配置不允许重复添加的响应header名称的key，多个名称用#;#分隔
	 */
	private final static String NO_DUPLICATE_KEY = "noDulicateResponseHeader";
    
    /**
     * CSP头部新增不覆盖处理
     */
    private final static String CONTENT_SECURITY_POLICY = "Content-Security-Policy";
	
	/**
	 * Set by init from the noDulicateResponseHeader init parameter, which replaces any value given
	 * earlier through the setter.
	 */
	private String noDulicateResponseHeader;
	
	private Map<String, String[]> responseHeaderMap;
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
		HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
		
		for(Map.Entry<String, String[]> entry : responseHeaderMap.entrySet()) {
			for(String value : entry.getValue()) {
			    // Each Content-Security-Policy value is added as a separate header; every other
			    // name uses setHeader, so only the last value remains, e.g. X-Frame-Options
			    // "DENY#;#SAMEORIGIN" leaves SAMEORIGIN.
			    if (CONTENT_SECURITY_POLICY.equalsIgnoreCase(entry.getKey())) {
			        response.addHeader(entry.getKey(), value);
			    } else {
			        response.setHeader(entry.getKey(), value);
			    }
			}
		}
		
		chain.doFilter(request, new OverrideAddHeaderResponseWrapper(response, noDulicateResponseHeader));
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		
		responseHeaderMap = new HashMap<String, String[]>(8);
		for(Enumeration<String> ex = config.getInitParameterNames(); ex.hasMoreElements();) {
			
			String headerName = ex.nextElement();
			// The no-duplicate list is configuration, not a header, so it is kept out of the map.
			if(NO_DUPLICATE_KEY.equals(headerName)) {
				continue;
			}
			
			String headerValue = config.getInitParameter(headerName);
			// Every other parameter name becomes a header name, and its value is split on "#;#"
			// into one or more values.
			String[] headerValues = headerValue.split(HEADER_VALUE_SPIT);
			responseHeaderMap.put(headerName, headerValues);
		}
		this.noDulicateResponseHeader = config.getInitParameter(NO_DUPLICATE_KEY);
	}
	
	public void setNoDulicateResponseHeader(final String responseHerder) {
		this.noDulicateResponseHeader = responseHerder;
	}
}
