/*
 * Servlet filter that runs one HeaderReader on each request before the rest of the chain, and
 * sends a BadHeaderException to an AccessDeniedHandler instead of letting it propagate. A
 * DefaultAccessDeniedHandlerImpl is used unless setAccessDeniedHandler replaces it.
 */
package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.web.filter.OncePerRequestFilter;

public final class HeaderReaderFilter extends OncePerRequestFilter {
	
	private AccessDeniedHandler accessDeniedHandler = new DefaultAccessDeniedHandlerImpl();
	private HeaderReader reader = null;

    public HeaderReaderFilter(final HeaderReader headerReader) {
        if (headerReader == null) {
            throw new IllegalArgumentException("The HeaderReader is null for constructing HeaderReaderFilter.");
        }
        reader = headerReader;
    }
	
	@Override
	protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
			final FilterChain filterChain) throws ServletException, IOException {
		// The try also covers the chain call, so a BadHeaderException raised further down the
		// chain reaches the handler too; other exceptions propagate.
		try {
			
			this.reader.readHeader(request, response);
			// Reached only when the reader returned normally.
			filterChain.doFilter(request, response);
		} catch (BadHeaderException ex) {
			this.accessDeniedHandler.handle(request, response, ex);
		}
	}
	
	public void setAccessDeniedHandler(AccessDeniedHandler andler) {
		this.accessDeniedHandler = andler;
	}
}
