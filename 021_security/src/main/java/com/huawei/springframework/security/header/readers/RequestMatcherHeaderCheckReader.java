/*
 * Header reader that checks every value of one named request header and throws BadHeaderException
 * at the first value that fails. Pattern mode matches each whole value against a regex, as a
 * blacklist or a whitelist. Same-domain mode parses each value as a URI and compares the last two
 * labels of its host with those of pattern or of RequestUtils.getServerName.
 */
package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.util.RequestUtils;

import java.net.URI;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestMatcherHeaderCheckReader implements HeaderReader{
	
	private static final Logger LOG = LoggerFactory.getLogger(RequestMatcherHeaderCheckReader.class);
	private boolean blackListCheck = true;
	private String header = null;
	private String pattern = null;
	private boolean sameDomain = false;
	
	private Pattern valuePattern = null;
	
	public void readHeader(final HttpServletRequest request,
			final HttpServletResponse response) {
		
		// With no header name set, every request is accepted.
		if(header == null) {
			return;
		}
		
		Enumeration<String> headerValues = request.getHeaders(header);
		while(headerValues.hasMoreElements()) {
			String headerValue = headerValues.nextElement();
			if(!sameDomain) {
				// Blacklist mode rejects a value that matches the whole pattern; with
				// blackListCheck false, a value that does not match is rejected.
				if (this.blackListCheck && this.valuePattern.matcher(headerValue).matches()) {
					processHeaderCheckingFail(headerValue);
				}
				if (!this.blackListCheck && !this.valuePattern.matcher(headerValue).matches()) {
					processHeaderCheckingFail(headerValue);
				}
			} else {
				String domain;
				try {
					domain = URI.create(headerValue).getHost();
				} catch (IllegalArgumentException e) {
					// Malformed values are treated like values without a host and are rejected
					// below.
					domain = null;
				}
				if (domain != null) {
					
					// 只比较最后两级域名
					domain = domain.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
					// The regex strips everything up to the second-to-last dot, so
					// "a.b.example.com" becomes "example.com", while "example.com" has no later
					// dot and stays unchanged; in this mode pattern is read as a domain, not as a
					// regex.
					String serverDomain = this.pattern == null ? RequestUtils.getServerName(request).replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH) : this.pattern.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
					if(!domain.equals(serverDomain)) {
						processHeaderCheckingFail(headerValue);
					}
				} else {
					processHeaderCheckingFail(headerValue);
				}
			}
		}
	}
	
	private void processHeaderCheckingFail(final String headerValue) throws BadHeaderException{
		LOG.error("[WSF-Core] The request header is invalid, header name: {}, header value:{}.", this.header, headerValue);
		throw new BadHeaderException("The request header is invalid");
	}
	
	public void setBlackListCheck(final boolean behavior) {
		this.blackListCheck = behavior;
	}
	
	public void setHeader(final String headerName) {
		if(headerName != null) {
			this.header = headerName;
		}
	}
	
	public void setPattern(final String valuePattern) {
		if(valuePattern != null) {
			this.pattern = valuePattern;
			this.valuePattern = Pattern.compile(pattern);
		}
	}
	
	/**
	 * Passing false leaves the flag unchanged, so same-domain mode stays on once it is enabled.
	 */
	public void setSameDomain(final boolean isSameDomain) {
		if(isSameDomain) {
			this.sameDomain = true;
		}
	}
}
