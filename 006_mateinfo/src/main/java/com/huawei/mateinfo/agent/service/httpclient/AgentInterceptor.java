/*
 * Adds an x-ipa-tenant header to each request it processes. The value is read from the tenantId
 * setting at send time, so a changed tenant applies without rebuilding the client.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.config.RPAConfiguration;

import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.protocol.HttpContext;

public class AgentInterceptor implements HttpRequestInterceptor {

    /**
     * do something before sending request
     *
     */
    @Override
    public void process(HttpRequest request, EntityDetails entity, HttpContext context) {
        String tenantId = RPAConfiguration.getString("tenantId");
        request.setHeader("x-ipa-tenant", tenantId);
    }
}
