package com.huawei.us.wsf.response;

import com.huawei.springframework.security.web.SecureHttpConfiguration;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * a wrapper for http response
 */
public final class UsSecureHttpResponse extends HttpServletResponseWrapper {
    private List<Pattern> domainWhiteList = null;

    private String serverName = null;

    /**
     * constructor
     * 
     * @param response
     * @param serverName
     * @param config
     */
    public UsSecureHttpResponse(HttpServletResponse response, String serverName, SecureHttpConfiguration config) {
        super(response);
        this.serverName = serverName;
        this.domainWhiteList = config.getDomainWhiteList();
    }

    /**
     * @param location
     *            the url used to be redirected
     * @throws IOException
     *             throw after check if the redirect param malicious
     */
    @Override
    public void sendRedirect(String location)
            throws IOException {
        if (location == null) {
            throw new IOException("The redirect location is null.");
        }

        // URI.create throws IllegalArgumentException on a malformed location, so such input
        // escapes as an unchecked exception rather than the IOException below.
        URI url = URI.create(location);
        String domain = url.getHost();
        if (domain == null) {
            if (location.contains("//")) {
                throw new IOException("The redirect location isn't in the security white list.");
            }
            String tmpLocation = location.trim();
            // A leading slash keeps a location that names a scheme relative to the server root.
            if (url.getScheme() != null && !tmpLocation.startsWith("/")) {
                tmpLocation = "/" + tmpLocation;
            }
            super.sendRedirect(tmpLocation);
            return;
        }
        // Redirects to the host this wrapper was built with pass without consulting the white
        // list.
        if (domain.equals(this.serverName)) {
            super.sendRedirect(location);
            return;
        }
        if (this.domainWhiteList != null) {
            for (Pattern pattern : this.domainWhiteList) {
                // matches() needs the whole host to fit the pattern, so a pattern for "a.com" does
                // not accept "a.com.x".
                if (pattern.matcher(domain).matches()) {
                    super.sendRedirect(location);
                    return;
                }
            }
        }
        // A null or empty white list refuses every foreign host.
        throw new IOException("The redirect location isn't in the security white list.");
    }
}
