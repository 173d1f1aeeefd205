package com.huawei.springframework.security.web.csrf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.springframework.security.web.access.CsrfAccessDeniedHandlerImpl;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.ServletOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Tests of the CSRF token check, the failure counter and the token script injection.
 */
class CsrfFiltersTest {
    /**
     * One shared session, so the token created during the first refused POST is the one later
     * requests must send.
     */
    private final MockHttpSession session = new MockHttpSession();

    private MockHttpServletResponse post(CsrfAntiFilter filter, String path, String header, String param)
        throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
        request.setServletPath(path);
        request.setSession(session);
        if (header != null) {
            request.addHeader("X-CSRF-TOKEN", header);
        }
        if (param != null) {
            request.addParameter("_csrf", param);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        return response;
    }

    @Test
    void missingTokenRefusedRightTokenPasses() throws Exception {
        CsrfAntiFilter filter = new CsrfAntiFilter();
        filter.init(new MockFilterConfig());

        assertEquals(403, post(filter, "/save", null, null).getStatus());
        // The token is read from the session only after the refused POST has created it.
        String token = (String) session.getAttribute("csrf_token");
        // The token is accepted from the header or from the _csrf parameter.
        assertEquals(200, post(filter, "/save", token, null).getStatus());
        assertEquals(200, post(filter, "/save", null, token).getStatus());
        assertEquals(403, post(filter, "/save", "wrong", null).getStatus());
    }

    @Test
    void fifthFailureEndsSession() throws Exception {
        CsrfAntiFilter filter = new CsrfAntiFilter();
        filter.init(new MockFilterConfig());
        // The handler is set explicitly; this test expects it to end the session on the failure
        // limit.
        filter.setAccessDeniedHandler(new CsrfAccessDeniedHandlerImpl());

        // Four failures keep the session; the fifth invalidates it.
        for (int i = 0; i < 4; i++) {
            post(filter, "/save", "wrong", null);
        }
        assertFalse(session.isInvalid());
        post(filter, "/save", "wrong", null);
        assertTrue(session.isInvalid());
    }

    @Test
    void whitelistedPathPassesWithoutToken() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("csrf_white_list", "/public/**:POST");
        CsrfAntiFilter filter = new CsrfAntiFilter();
        filter.init(config);

        assertEquals(200, post(filter, "/public/form", null, null).getStatus());
        assertEquals(403, post(filter, "/private/form", null, null).getStatus());
    }

    @Test
    void whiteUrlAddedLaterIsExemptAsInTheConstructor() {
        // The method is given in lower case and still covers a POST request.
        CsrfPathRequestMatcher matcher = new CsrfPathRequestMatcher(Collections.singletonMap("/b", "post"));
        matcher.addWhiteUrl("/a", "post");

        for (String path : new String[] {"/a", "/b"}) {
            MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
            request.setServletPath(path);
            // false from matches means no token check is made for that path.
            assertFalse(matcher.matches(request), path);
        }
    }

    @Test
    void injectsTokenScriptIntoHtml() throws Exception {
        CsrfAntiFilter csrf = new CsrfAntiFilter();
        csrf.init(new MockFilterConfig());
        // A refused POST creates the token that the injection filter writes out.
        post(csrf, "/save", null, null);
        CsrfInjectTokenFilter filter = new CsrfInjectTokenFilter();
        filter.init(new MockFilterConfig());
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page");
        request.setSession(session);
        MockHttpServletResponse response = new MockHttpServletResponse();

        filter.doFilter(request, response, (req, res) -> {
            res.setContentType("text/html");
            // Only the 13 body bytes are declared. Content-Length must grow to include the
            // appended script.
            res.setContentLength(13);
            ServletOutputStream out = res.getOutputStream();
            out.write("<p>hello</p>\n".getBytes(StandardCharsets.UTF_8));
            // The close is ignored, so the script can still follow the body.
            out.close();
        });

        String body = response.getContentAsString();
        assertTrue(body.startsWith("<p>hello</p>\n<script>"));
        assertTrue(body.contains("\"" + session.getAttribute("csrf_token") + "\""));
        assertEquals(body.length(), response.getContentLength());
    }
}
