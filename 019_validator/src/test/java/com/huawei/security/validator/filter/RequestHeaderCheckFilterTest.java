package com.huawei.security.validator.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Requests through RequestHeaderCheckFilter with src/test/resources/validate/requestheader_validate_config.xml.
 */
class RequestHeaderCheckFilterTest {
    private static RequestHeaderCheckFilter filter;

    @BeforeAll
    static void initFilter() throws Exception {
        filter = new RequestHeaderCheckFilter();
        // With no init parameters, the filter takes its settings from the class path file named
        // above.
        filter.init(new MockFilterConfig());
    }

    private static MockFilterChain run(MockHttpServletRequest request, MockHttpServletResponse response)
        throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain;
    }

    @Test
    void forbiddenHeaderIsRefused() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page");
        // Set by hand because the mock does not derive the servlet path from the URI.
        request.setServletPath("/page");
        // A forbidden header is refused whatever its value.
        request.addHeader("X-Forwarded-Host", "evil.example");
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        // Header refusals answer 403, while the parameter filter answers 400.
        assertEquals(403, response.getStatus());
    }

    @Test
    void validatedHeaderPassesGoodAndRefusesBadValue() throws Exception {
        MockHttpServletRequest good = new MockHttpServletRequest("GET", "/api/x");
        good.setServletPath("/api/x");
        // The same header passes with this value and is refused with markup.
        good.addHeader("X-Request-Id", "0af3-12");
        assertNotNull(run(good, new MockHttpServletResponse()).getRequest());

        MockHttpServletRequest bad = new MockHttpServletRequest("GET", "/api/x");
        bad.setServletPath("/api/x");
        bad.addHeader("X-Request-Id", "<script>");
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNull(run(bad, response).getRequest());
        assertEquals(403, response.getStatus());
    }
}
