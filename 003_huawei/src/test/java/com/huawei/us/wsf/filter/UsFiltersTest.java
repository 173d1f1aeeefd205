package com.huawei.us.wsf.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.validator.config.TestRuleCache;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The 003 filters with the settings of src/test/resources/us-common-config.properties.
 */
class UsFiltersTest {
    /**
     * The mock request leaves the servlet path empty; filters that match on it need it set.
     */
    private static MockHttpServletRequest request(String method, String path) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        request.setServletPath(path);
        return request;
    }

    @Test
    void cookieFilterAddsSecureAndHttpOnly() throws Exception {
        UsCookieFilter filter = new UsCookieFilter();
        filter.init(new MockFilterConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();

        // Cookies are added downstream, inside the chain, as an application would add them.
        filter.doFilter(request("GET", "/page"), response, (req, res) -> {
            ((HttpServletResponse) res).addCookie(new Cookie("sid", "1"));
            ((HttpServletResponse) res).addCookie(new Cookie("js_token", "2"));
        });

        assertTrue(response.getCookie("sid").isHttpOnly());
        assertTrue(response.getCookie("sid").getSecure());
        // js_token stays readable by scripts but is still sent only over HTTPS.
        assertFalse(response.getCookie("js_token").isHttpOnly());
        assertTrue(response.getCookie("js_token").getSecure());
    }

    @Test
    void headerWriterFilterWritesEachInitParameter() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("X-Frame-Options", "DENY");
        // "#;#" splits one init parameter into several values of one header.
        config.addInitParameter("Content-Security-Policy", "default-src 'self'#;#img-src *");
        UsHeaderWriterFilter filter = new UsHeaderWriterFilter();
        filter.init(config);
        MockHttpServletResponse response = new MockHttpServletResponse();

        filter.doFilter(request("GET", "/page"), response, new MockFilterChain());

        assertEquals("DENY", response.getHeader("X-Frame-Options"));
        // Each value becomes its own header line, in order.
        assertEquals(Arrays.asList("default-src 'self'", "img-src *"), response.getHeaders("Content-Security-Policy"));
    }

    @Test
    void secureHttpFilterRedirectsOnlyToWhiteListedDomains() throws Exception {
        UsSecureHttpFilter filter = new UsSecureHttpFilter();
        filter.init(new MockFilterConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();

        filter.doFilter(request("GET", "/login"), response,
            (req, res) -> ((HttpServletResponse) res).sendRedirect("https://trusted.example.com/home"));
        // A redirect to an allowed host passes unchanged.
        assertEquals("https://trusted.example.com/home", response.getRedirectedUrl());

        // Any other host makes sendRedirect throw IOException through the filter.
        assertThrows(IOException.class, () -> filter.doFilter(request("GET", "/login"),
            new MockHttpServletResponse(),
            (req, res) -> ((HttpServletResponse) res).sendRedirect("https://evil.example.org/")));

        MockHttpServletResponse relative = new MockHttpServletResponse();
        filter.doFilter(request("GET", "/app/login"), relative,
            (req, res) -> ((HttpServletResponse) res).sendRedirect("home"));
        // A relative target has no host and passes unchanged.
        assertEquals("home", relative.getRedirectedUrl());
    }

    @Test
    void paramCheckFixFilterRefusesContentTypeOtherThanRuleDataPattern() throws Exception {
        // The rules for /api/data come from the shared cache.
        TestRuleCache.load();
        UsParamCheckFixFilter filter = new UsParamCheckFixFilter();
        filter.init(new MockFilterConfig());

        MockHttpServletRequest json = request("POST", "/api/data");
        json.setContentType("application/json");
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(json, new MockHttpServletResponse(), chain);
        // A request recorded on the chain shows the filter passed it on.
        assertNotNull(chain.getRequest());

        MockHttpServletRequest text = request("POST", "/api/data");
        text.setContentType("text/plain");
        // A content type outside the rule's data pattern is refused, not passed on.
        assertThrows(ServletException.class,
            () -> filter.doFilter(text, new MockHttpServletResponse(), new MockFilterChain()));
    }
}
