package com.huawei.springframework.security.web.dos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Tests of the per-session token bucket in the plain and the Spring filter.
 */
class DosFiltersTest {
    /**
     * Sends three GET requests in one session and returns the status of the third. It also checks
     * that the first two got 200, so a 403 on the third comes from the limit and not from an
     * earlier refusal.
     */
    private static int statusOfThirdRequest(Filter filter) throws Exception {
        MockHttpSession session = new MockHttpSession();
        MockHttpServletResponse response = null;
        for (int i = 0; i < 3; i++) {
            MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api");
            // All requests share one session because the bucket is kept per session. A new session
            // each time would start a full bucket and never reach the limit.
            request.setSession(session);
            response = new MockHttpServletResponse();
            filter.doFilter(request, response, new MockFilterChain());
            if (i < 2) {
                assertEquals(200, response.getStatus());
            }
        }
        return response.getStatus();
    }

    @Test
    void requestAfterHitsIsRefused() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // With hits set to 2, the third request is the first one over the limit.
        config.addInitParameter("hits", "2");
        config.addInitParameter("period", "60");
        DosPrecautionFilter filter = new DosPrecautionFilter();
        filter.init(config);

        assertEquals(403, statusOfThirdRequest(filter));
    }

    @Test
    void springFilterRefusesRequestAfterHits() throws Exception {
        DosConfig config = new DosConfig();
        config.setHits("2");
        config.setPeriod("60");
        // Same limits as the plain filter test, given through DosConfig instead of init
        // parameters, so both filters must refuse the third request the same way.
        SpringDosPrecautionFilter filter =
            new SpringDosPrecautionFilter(new DosStatisticsProcess(new HttpSessoionDosStatisticsRepository(), config));

        assertEquals(403, statusOfThirdRequest(filter));
    }
}
