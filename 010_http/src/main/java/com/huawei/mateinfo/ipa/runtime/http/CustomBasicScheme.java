/*
 * Basic authentication scheme whose only change is that generateAuthResponse is synchronized, so
 * threads sharing one instance build the Authorization header one at a time.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import org.apache.hc.client5.http.auth.AuthenticationException;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.protocol.HttpContext;

public class CustomBasicScheme extends BasicScheme {
    private static final long serialVersionUID = 1973210129343675568L;

    @Override
    public synchronized String generateAuthResponse(final HttpHost host, final HttpRequest request,
            final HttpContext context) throws AuthenticationException {
        return super.generateAuthResponse(host, request, context);
    }
}
