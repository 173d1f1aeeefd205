package com.huawei.springframework.security.web.util;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http Servlet Request related utilities to normalize URI, extract request related values.
 *
 */
public final class RequestUtils {
    private static final Logger LOG = LoggerFactory.getLogger(RequestUtils.class);
    /**
     * Shared by all requests in the class loader. Once it holds text, it overrides the host name
     * of every request.
     */
    private static String serverName = null;

    private RequestUtils() {}

    /**
     * Get http servlet request server name on demand.
     *
     * @param servletRequest {@link ServletRequest}
     * @return http server name
     */
    public static String getServerName(ServletRequest servletRequest) {
        if (EmptyUtils.hasText(serverName)) {
            return serverName;
        }

        return servletRequest.getServerName();
    }

    /**
     * Set http server name on demand.
     *
     * @param serverName http server name
     */
    public static void setServerName(String serverName) {
        RequestUtils.serverName = serverName;
    }

    /**
     * During redirection preparation, fix servlet related path for additional path info attached.
     *
     * @param servletRequest reference to {@link ServletRequest}
     * @return path, started from servlet path.
     */
    public static String getNormalizeRequestServletURI(ServletRequest servletRequest) {
        String uri = "";

        try {
            HttpServletRequest httpServletRequest = requestDowncast(servletRequest);
            uri = getNormalizeRequestServletURI(httpServletRequest);
        } catch (ServletException e) {
            // A non-HTTP request yields an empty path instead of an exception.
            LOG.error("[WSF-Core] Fail to get normalize request uri, please input right http servlet request.");
        }
        return uri;
    }

    /**
     * During redirection preparation, fix servlet related path for additional path info attached.
     *
     * @param httpServletRequest reference to {@link HttpServletRequest}
     * @return path, started from servlet path.
     */
    public static String getNormalizeRequestServletURI(HttpServletRequest httpServletRequest) {
        // Servlet path plus path info, without the context path or query string. For example,
        // "/app" with "/a/b" gives "/app/a/b".
        String uri = httpServletRequest.getServletPath();
        if (httpServletRequest.getPathInfo() != null) {
            uri = uri + httpServletRequest.getPathInfo();
        }
        return uri;
    }

    /**
     * Get the normalized request URI, which combines context path with servlet related path to create the full URI.
     *
     * @param servletRequest reference to {@link ServletRequest}
     * @return request URI
     */
    public static String getNormalizeRequestURI(ServletRequest servletRequest) {
        // For example, context "/ctx" gives "/ctx/app/a/b". For a non-HTTP request only the
        // context path remains.
        return servletRequest.getServletContext().getContextPath() + getNormalizeRequestServletURI(servletRequest);
    }

    /**
     * Get the normalized request URL, which combines server name with local request URI.
     *
     * @param servletRequest reference to {@link ServletRequest}
     * @return request URL
     */
    public static String getNormalizeRequestURL(ServletRequest servletRequest) {
        StringBuilder builder = new StringBuilder();
        builder.append(servletRequest.getScheme())
                .append("://")
                .append(getServerName(servletRequest));

        builder.append(getServerPort(servletRequest));
        builder.append(getNormalizeRequestURI(servletRequest));
        return builder.toString();
    }

    /**
     * Get the http server port.
     *
     * @param servletRequest reference to {@link ServletRequest}
     * @return port suffix such as ":8080", or empty for ports 80 and 443
     */
    public static String getServerPort(ServletRequest servletRequest) {
        int serverPort = servletRequest.getServerPort();
        // Ports 80 and 443 are dropped whatever the scheme, so http on 443 also loses its port.
        // Any other port, such as 8080, gives ":8080".
        if (serverPort != 80 && serverPort != 443) {
            return ":" + serverPort;
        }
        return "";
    }

    /**
     * Get local domain of the current {@link HttpServletRequest}.
     *
     * @param servletRequest reference to {@link HttpServletRequest}
     * @return local domain
     */
    public static String getLocalDomain(HttpServletRequest servletRequest) {
        // Gives "host:8080", or just "host" on ports 80 and 443.
        return getServerName(servletRequest) + getServerPort(servletRequest);
    }

    /**
     * Throws instead of returning null, so callers never receive an unchecked cast.
     */
    public static HttpServletRequest requestDowncast(ServletRequest servletRequest) throws ServletException {
        if (servletRequest instanceof HttpServletRequest) {
            return (HttpServletRequest) servletRequest;
        }
        throw new ServletException("[WSF-Core] ServletRequest downcast to HttpServletRequest failed");
    }

    public static HttpServletResponse responseDowncast(ServletResponse servletResponse) throws ServletException {
        if (servletResponse instanceof HttpServletResponse) {
            return (HttpServletResponse) servletResponse;
        }
        throw new ServletException("[WSF-Core] ServletResponse downcast to HttpServletResponse failed");
    }
}
