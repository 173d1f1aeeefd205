package com.huawei.mateinfo.ipa.runtime.http;

import java.net.URI;

import org.apache.hc.client5.http.impl.DefaultRedirectStrategy;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows redirects like the default strategy, but never from https to plain http, so a request
 * that started encrypted (with its credentials) stays encrypted.
 */
public class CustomRedirectStrategy extends DefaultRedirectStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomRedirectStrategy.class);

    @Override
    public URI getLocationURI(final HttpRequest request, final HttpResponse response, final HttpContext context)
            throws HttpException {
        // The default strategy resolves the Location header and throws when it is missing or
        // malformed.
        URI location = super.getLocationURI(request, response, context);
        // Only https to http is refused; http to https and same-scheme redirects pass through.
        if ("https".equalsIgnoreCase(request.getScheme()) && "http".equalsIgnoreCase(location.getScheme())) {
            LOGGER.error("Refused redirect from https to http.");
            // Throwing ends redirect handling, so the request fails instead of being sent
            // unencrypted.
            throw new ProtocolException("Redirect from https to http is not allowed: " + location);
        }
        return location;
    }
}
