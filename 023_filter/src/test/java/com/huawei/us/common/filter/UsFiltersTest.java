package com.huawei.us.common.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

/**
 * Tests of the 023 request filters, with the settings of the test us-common-config.properties.
 */
class UsFiltersTest {
    private static <T extends Filter> T init(T filter) throws ServletException {
        filter.init(new MockFilterConfig());
        return filter;
    }

    private static MockHttpServletRequest get(String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.setServletPath(path);
        return request;
    }

    private static MockFilterChain run(Filter filter, MockHttpServletRequest request) throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        return chain;
    }

    @Test
    void universeFilterPassesCleanFormAndKeepsBodyReadable() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/orders");
        request.setServletPath("/orders");
        request.setContentType("application/x-www-form-urlencoded");
        request.setContent("item=blue+shirt&size=42".getBytes(StandardCharsets.UTF_8));
        request.setCookies(new Cookie("lang", "en"));

        HttpServletRequest passed = (HttpServletRequest) run(init(new UniverseSecurityFilter()), request).getRequest();

        assertEquals("blue shirt", passed.getParameter("item"));
        assertEquals("item=blue+shirt&size=42",
            StreamUtils.copyToString(passed.getInputStream(), StandardCharsets.UTF_8));
        assertNotNull(passed.getAttribute("httpData"));
    }

    @Test
    void universeFilterStopsInjectionInBody() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/orders");
        request.setServletPath("/orders");
        request.setContentType("application/x-www-form-urlencoded");
        request.setContent("item=1' or '1'='1&note=<script>alert(1)</script>".getBytes(StandardCharsets.UTF_8));

        assertThrows(SecurityException.class, () -> run(init(new UniverseSecurityFilter()), request));
    }

    @Test
    void universeFilterStopsTraversalInQuery() throws Exception {
        MockHttpServletRequest request = get("/files");
        request.setQueryString("name=../../etc/passwd");

        assertThrows(SecurityException.class, () -> run(init(new UniverseSecurityFilter()), request));
    }

    @Test
    void headerFilterRefusesNonAsciiHeader() throws Exception {
        UsHttpHeaderFilter filter = init(new UsHttpHeaderFilter());
        MockHttpServletRequest clean = get("/page");
        clean.addHeader("X-Name", "plain");
        MockHttpServletRequest bad = get("/page");
        bad.addHeader("X-Name", "caf\u00e9");

        assertNotNull(run(filter, clean).getRequest());
        assertThrows(ServletException.class, () -> run(filter, bad));
    }

    @Test
    void ipFilterAllowsListedAddressesOnly() throws Exception {
        UsHttpRequestIpFilter filter = init(new UsHttpRequestIpFilter());
        MockHttpServletRequest inSegment = get("/page");
        inSegment.setRemoteAddr("10.8.3.4");
        MockHttpServletRequest outside = get("/page");
        outside.setRemoteAddr("192.0.2.7");
        // no proxy is trusted, so a listed address in a header of its own does not let a client in
        MockHttpServletRequest forged = get("/page");
        forged.setRemoteAddr("192.0.2.7");
        forged.addHeader("X-Forwarded-For", "127.0.0.1");

        assertNotNull(run(filter, inSegment).getRequest());
        assertThrows(SecurityException.class, () -> run(filter, outside));
        assertThrows(SecurityException.class, () -> run(filter, forged));
    }

    @Test
    void httpsOnlyFilterRefusesPlainHttp() throws Exception {
        UsHttpsOnlyFilter filter = init(new UsHttpsOnlyFilter());
        MockHttpServletRequest https = get("/page");
        https.setScheme("https");

        assertNotNull(run(filter, https).getRequest());
        assertNotNull(run(filter, get("/health")).getRequest());
        assertThrows(ServletException.class, () -> run(filter, get("/page")));
    }

    @Test
    void normalizeFilterNormalizesRequestUri() throws Exception {
        MockHttpServletRequest request = get("/app/../admin");

        HttpServletRequest passed = (HttpServletRequest) run(init(new UsRequestNormalizeFilter()), request).getRequest();

        assertEquals("/app//admin", passed.getRequestURI());
    }
}
