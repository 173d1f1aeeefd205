package com.huawei.security.validator.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Requests through ParamCheckFilter with the rules of src/test/resources/WEB-INF/validate.
 */
class ParamCheckFilterTest {
    /**
     * Refused requests are forwarded to this page.
     */
    private static final String ERROR_PAGE = "/validate_error.html";

    private static ParamCheckFilter filter;

    @BeforeAll
    static void initFilter() throws Exception {
        filter = new ParamCheckFilter();
        // The filter reads its rules in init, so one filter serves every test.
        filter.init(new MockFilterConfig(new MockServletContext(), "paramCheckFilter"));
    }

    private static MockHttpServletRequest request(String method, String path, String contentType, String body) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        // MockHttpServletRequest leaves the servlet path empty, so it is set to the request path
        // here.
        request.setServletPath(path);
        request.setContentType(contentType);
        // With a null body no content is set; form tests pass their values as parameters.
        if (body != null) {
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        return request;
    }

    private static MockFilterChain run(MockHttpServletRequest request, MockHttpServletResponse response)
        throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain;
    }

    @Test
    void formRulePassesGoodValue() throws Exception {
        MockHttpServletRequest request = request("POST", "/user/save", "application/x-www-form-urlencoded", null);
        request.addParameter("name", "alice");
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The mock chain records only a request that got through. A refused request leaves it
        // null.
        assertNotNull(run(request, response).getRequest());
        assertEquals(200, response.getStatus());
    }

    @Test
    void formRuleRefusesBadValueWithErrorKey() throws Exception {
        MockHttpServletRequest request = request("POST", "/user/save", "application/x-www-form-urlencoded", null);
        request.addParameter("name", "<b>x</b>");
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        // A refusal gives 400, a forward to the error page, and the rule's message stored under
        // its error key.
        assertEquals(400, response.getStatus());
        assertEquals(ERROR_PAGE, response.getForwardedUrl());
        assertEquals("Name must be 1 to 16 letters.", request.getAttribute("nameError"));
    }

    @Test
    void formRuleRefusesUnconfiguredParameter() throws Exception {
        MockHttpServletRequest request = request("POST", "/user/save", "application/x-www-form-urlencoded", null);
        request.addParameter("name", "alice");
        request.addParameter("admin", "true");
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        // An unconfigured parameter is reported under its own name, not under a name with an Error
        // suffix.
        assertEquals("The request carries a parameter that is not configured.", request.getAttribute("admin"));
    }

    @Test
    void injectionValidatorRefusesSqlInjection() throws Exception {
        MockHttpServletRequest request = request("POST", "/user/save", "application/x-www-form-urlencoded", null);
        request.addParameter("name", "alice");
        // name holds a good value, so only query can cause the refusal.
        request.addParameter("query", "1' or '1'='1' union select password from users --");
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        assertNotNull(request.getAttribute("queryError"));
    }

    @Test
    void jsonRuleChecksFlattenedKeys() throws Exception {
        // Nested keys are checked as flattened names: order.id reports under orderIdError.
        String good = "{\"order\":{\"id\":\"42\",\"note\":\"fast\"}}";
        MockHttpServletResponse passed = new MockHttpServletResponse();
        assertNotNull(run(request("POST", "/api/order", "application/json", good), passed).getRequest());

        // The id "4x" fails its rule.
        MockHttpServletRequest bad = request("POST", "/api/order", "application/json", "{\"order\":{\"id\":\"4x\"}}");
        MockHttpServletResponse refused = new MockHttpServletResponse();
        assertNull(run(bad, refused).getRequest());
        assertEquals(400, refused.getStatus());
        assertNotNull(bad.getAttribute("orderIdError"));
    }

    @Test
    void xmlRuleRefusesDoctype() throws Exception {
        // The DOCTYPE is reported under a fixed attribute name rather than a field error key.
        String xml = "<!DOCTYPE doc [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><doc><title>&x;</title></doc>";
        MockHttpServletRequest request = request("POST", "/api/doc", "application/xml", xml);
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        assertEquals(400, response.getStatus());
        assertNotNull(request.getAttribute("DOCTYPE_ENTITY_VALIDATE_ERROR"));
    }

    @Test
    void pathRuleRefusesBadVariable() throws Exception {
        // A GET with a path variable needs no content type and no body.
        MockHttpServletRequest request = request("GET", "/item/abc", null, null);
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertNull(run(request, response).getRequest());
        assertEquals(400, response.getStatus());
        assertNotNull(request.getAttribute("idError"));
    }

    @Test
    void urlWithoutRuleIsRefused() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();

        // A URL with no rule is refused, not passed through.
        assertNull(run(request("GET", "/unknown", null, null), response).getRequest());
        assertEquals(400, response.getStatus());
    }
}
