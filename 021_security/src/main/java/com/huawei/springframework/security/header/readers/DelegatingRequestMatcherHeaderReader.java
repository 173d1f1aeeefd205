/*
 * Header reader that applies another reader only to requests a RequestMatcher selects; requests it
 * does not match pass through untouched.
 */
package com.huawei.springframework.security.header.readers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.util.matcher.RequestMatcher;

public class DelegatingRequestMatcherHeaderReader implements HeaderReader{
	
	private final RequestMatcher matcher;
	private final HeaderReader reader;
	
	public DelegatingRequestMatcherHeaderReader(final RequestMatcher rm, final HeaderReader headerReader) {
		this.matcher = rm;
		this.reader = headerReader;
	}
	
	public void readHeader(final HttpServletRequest req, final HttpServletResponse resp) {
		// Exceptions from the wrapped reader, such as BadHeaderException, propagate unchanged to
		// the caller.
		if(this.matcher.matches(req)) {
			this.reader.readHeader(req, resp);
		}
	}
}
