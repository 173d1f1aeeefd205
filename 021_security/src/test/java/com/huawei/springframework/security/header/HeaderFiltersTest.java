package com.huawei.springframework.security.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.springframework.security.header.readers.HeaderReaderFilter;
import com.huawei.springframework.security.header.readers.RequestMatcherHeaderCheckReader;
import com.huawei.springframework.security.header.writer.HeaderWriterFilter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.http.HttpServletResponse;

/**
 * Tests of the security header writer and the header reader rules.
 */
class HeaderFiltersTest {
    @Test
    void writesSecurityHeadersAndKeepsThemSingle() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // Each init parameter name is written as a response header with its value.
        config.addInitParameter("X-Frame-Options", "DENY");
        config.addInitParameter("Content-Security-Policy", "default-src 'self'");
        HeaderWriterFilter filter = new HeaderWriterFilter();
        filter.init(config);
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The chain adds a second X-Frame-Options with another value, yet only one header may
        // remain.
        filter.doFilter(new MockHttpServletRequest(), response,
            (req, res) -> ((HttpServletResponse) res).addHeader("X-Frame-Options", "SAMEORIGIN"));

        assertEquals("default-src 'self'", response.getHeader("Content-Security-Policy"));
        // Only the count is checked, not which value is kept.
        assertEquals(1, response.getHeaders("X-Frame-Options").size());
    }

    @Test
    void refererFromOtherDomainIsRefused() throws Exception {
        RequestMatcherHeaderCheckReader reader = new RequestMatcherHeaderCheckReader();
        reader.setHeader("Referer");
        reader.setSameDomain(true);
        HeaderReaderFilter filter = new HeaderReaderFilter(reader);

        MockHttpServletRequest same = request("Referer", "https://app.example.com/page");
        MockHttpServletResponse sameResponse = new MockHttpServletResponse();
        filter.doFilter(same, sameResponse, new MockFilterChain());
        MockHttpServletRequest foreign = request("Referer", "https://evil.test/page");
        MockHttpServletResponse foreignResponse = new MockHttpServletResponse();
        filter.doFilter(foreign, foreignResponse, new MockFilterChain());

        assertEquals(200, sameResponse.getStatus());
        assertEquals(403, foreignResponse.getStatus());
    }

    @Test
    void headerOutsideAllowPatternIsRefused() throws Exception {
        RequestMatcherHeaderCheckReader reader = new RequestMatcherHeaderCheckReader();
        reader.setHeader("X-Client");
        reader.setPattern("[\\w.-]+");
        // Only the allow pattern decides here: "a<script>" fails [\w.-]+ at "<".
        reader.setBlackListCheck(false);
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletResponse response = new MockHttpServletResponse();

        new HeaderReaderFilter(reader).doFilter(request("X-Client", "a<script>"), response, chain);

        assertEquals(403, response.getStatus());
        // A refused request never reaches the chain.
        assertNull(chain.getRequest());
    }

    private static MockHttpServletRequest request(String header, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page");
        // The Referer host is compared with this server name.
        request.setServerName("www.example.com");
        request.addHeader(header, value);
        return request;
    }
}
