package com.huawei.springframework.security.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Tests of the normalized URI, the session timeout cap and the redirect guard.
 */
class SecureHttpFilterTest {
    private SecureHttpFilter filter(String whiteDomains) throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // The cap is in seconds; a session set longer is cut to 600.
        config.addInitParameter("max_session_inactive_interval", "600");
        // A list of extra redirect domains as regexes. An empty list allows only the request's own
        // domain.
        config.addInitParameter("white_domain_list", whiteDomains);
        SecureHttpFilter filter = new SecureHttpFilter();
        filter.init(config);
        return filter;
    }

    @Test
    void normalizesUriAndCapsSessionTimeout() throws Exception {
        // "/static/../admin/;x=1" must reach the chain as "/admin": the dot segments are resolved,
        // and the path parameter and trailing slash dropped.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/static/../admin/;x=1");
        request.setServletPath("/admin");
        MockHttpSession session = new MockHttpSession();
        session.setMaxInactiveInterval(7200);
        request.setSession(session);
        AtomicReference<String> seenUri = new AtomicReference<>();

        filter("").doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            seenUri.set(((HttpServletRequest) req).getRequestURI());
            ((HttpServletRequest) req).getSession();
        });

        assertEquals("/admin", seenUri.get());
        assertEquals(600, session.getMaxInactiveInterval());
    }

    @Test
    void redirectOnlyToOwnOrWhitelistedDomain() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/login");
        request.setServerName("app.example.com");
        MockHttpServletResponse response = new MockHttpServletResponse();

        // Escaped dots keep look-alike hosts such as partnerXexample.org from matching.
        filter("partner\\.example\\.org").doFilter(request, response, (req, res) -> {
            HttpServletResponse resp = (HttpServletResponse) res;
            resp.sendRedirect("https://partner.example.org/sso");
            assertThrows(IOException.class, () -> resp.sendRedirect("https://evil.test/"));
            // A scheme-relative "//" URL is judged by its host as well.
            assertThrows(IOException.class, () -> resp.sendRedirect("//evil.test/"));
        });

        // Refused redirects throw and leave the first, allowed redirect in place.
        assertEquals("https://partner.example.org/sso", response.getRedirectedUrl());
    }
}
