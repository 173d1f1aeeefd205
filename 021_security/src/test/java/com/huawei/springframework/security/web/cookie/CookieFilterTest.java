package com.huawei.springframework.security.web.cookie;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Tests of the HttpOnly and Secure cookie flags.
 */
class CookieFilterTest {
    @Test
    void setsHttpOnlyAndSecureExceptForWhitelist() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // Names listed here skip HttpOnly but still get Secure.
        config.addInitParameter("httponly_white_list", "lang");
        CookieFilter filter = new CookieFilter();
        filter.init(config);
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The mock request is plain HTTP, yet Secure is still expected on every cookie.
        filter.doFilter(new MockHttpServletRequest(), response, (req, res) -> {
            ((HttpServletResponse) res).addCookie(new Cookie("SID", "1"));
            ((HttpServletResponse) res).addCookie(new Cookie("lang", "en"));
            ((HttpServletResponse) res).addHeader("Set-Cookie", "raw=2; Path=/");
        });

        assertTrue(response.getCookie("SID").isHttpOnly() && response.getCookie("SID").getSecure());
        assertFalse(response.getCookie("lang").isHttpOnly());
        assertTrue(response.getCookie("lang").getSecure());
        assertTrue(response.getCookie("raw").isHttpOnly() && response.getCookie("raw").getSecure());
    }
}
