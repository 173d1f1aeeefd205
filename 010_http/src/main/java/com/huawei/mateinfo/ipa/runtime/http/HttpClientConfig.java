/*
 * Mutable holder of the settings HttpClientFactory reads while building a client: timeouts, pool
 * sizes, HTTP/1 parsing limits, charset, user agent, and an optional proxy, credentials, request
 * interceptor and retry strategy. Each primitive, charset and user-agent field starts with a
 * default; the four object fields stay null until set. The factory reads values only while
 * building, so changing an instance afterwards does not alter an already built client, and
 * CachedHttpClientFactory ignores a new config for a key that is still cached.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.core5.http.HttpRequestInterceptor;

/**
 * Store custom client configuration.
 *
 */
public class HttpClientConfig {
    /**
     * Both limits stay -1 unless set and go unchanged into Http1Config, where HttpCore treats a
     * non-positive value as no limit.
     */
    private int maxHeaderCount = -1;
    private int maxLineLength = -1;
    /**
     * Timeout to lease a connection from the pool; 15000 ms is 15 s, and an int of milliseconds
     * caps at about 24.8 days.
     */
    private int connectionRequestTimeoutInMill = 15000;
    /**
     * Used as the TCP connect timeout in the request config.
     */
    private int connectionTimeoutInMill = 15000;
    /**
     * Used as the response timeout, the wait for response data after the request is sent.
     */
    private int responseTimeoutInMill = 15000;
    /**
     * Becomes SO_TIMEOUT in the pool's default SocketConfig.
     */
    private int socketTimeoutInMill = 15000;
    /**
     * Pool-wide cap; with 100 per route, at least three routes are needed to fill all 300
     * connections.
     */
    private int maxConnectionCount = 300;
    private int maxConnectionCountPerRoute = 100;
    /**
     * Connections idle longer than this are closed by the client's background evictor.
     */
    private int connectionIdleTimeoutInMill = 60000;
    /**
     * Sets the pool's connection time to live: a connection older than 60 s is not reused.
     */
    private int connectionTimeToLiveInMill = 60000;
    /**
     * Charset for message coding; the factory drops malformed or unmappable characters instead of
     * failing.
     */
    private Charset charset = StandardCharsets.UTF_8;
    private String userAgent = "Http client Agent";

    /**
     * Null means no proxy; otherwise HttpCredentialsProvider sets it on the request config.
     */
    private ProxyConfig proxyConfig;
    /**
     * When set, applied to any host and port.
     */
    private Credentials credentials;

    /**
     * Added at the end of the request interceptor chain when non-null.
     */
    private HttpRequestInterceptor interceptor;
    /**
     * Null leaves HttpClientBuilder's own default retry strategy in place.
     */
    private HttpRequestRetryStrategy httpRequestRetryStrategy;

    public HttpRequestRetryStrategy getHttpRequestRetryStrategy() {
        return httpRequestRetryStrategy;
    }

    public void setHttpRequestRetryStrategy(final HttpRequestRetryStrategy httpRequestRetryStrategy) {
        this.httpRequestRetryStrategy = httpRequestRetryStrategy;
    }

    public HttpRequestInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(final HttpRequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public int getMaxHeaderCount() {
        return maxHeaderCount;
    }

    public void setMaxHeaderCount(final int maxHeaderCount) {
        this.maxHeaderCount = maxHeaderCount;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxLineLength(final int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public int getConnectionRequestTimeoutInMill() {
        return connectionRequestTimeoutInMill;
    }

    public void setConnectionRequestTimeoutInMill(final int connectionRequestTimeoutInMill) {
        this.connectionRequestTimeoutInMill = connectionRequestTimeoutInMill;
    }

    public int getConnectionTimeoutInMill() {
        return connectionTimeoutInMill;
    }

    public void setConnectionTimeoutInMill(final int connectionTimeoutInMill) {
        this.connectionTimeoutInMill = connectionTimeoutInMill;
    }

    public int getResponseTimeoutInMill() {
        return responseTimeoutInMill;
    }

    public void setResponseTimeoutInMill(final int responseTimeoutInMill) {
        this.responseTimeoutInMill = responseTimeoutInMill;
    }

    public int getSocketTimeoutInMill() {
        return socketTimeoutInMill;
    }

    public void setSocketTimeoutInMill(final int socketTimeoutInMill) {
        this.socketTimeoutInMill = socketTimeoutInMill;
    }

    public int getMaxConnectionCount() {
        return maxConnectionCount;
    }

    public void setMaxConnectionCount(final int maxConnectionCount) {
        this.maxConnectionCount = maxConnectionCount;
    }

    public int getMaxConnectionCountPerRoute() {
        return maxConnectionCountPerRoute;
    }

    public void setMaxConnectionCountPerRoute(final int maxConnectionCountPerRoute) {
        this.maxConnectionCountPerRoute = maxConnectionCountPerRoute;
    }

    public int getConnectionIdleTimeoutInMill() {
        return connectionIdleTimeoutInMill;
    }

    public void setConnectionIdleTimeoutInMill(final int connectionIdleTimeoutInMill) {
        this.connectionIdleTimeoutInMill = connectionIdleTimeoutInMill;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(final Charset charset) {
        this.charset = charset;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public int getConnectionTimeToLiveInMill() {
        return connectionTimeToLiveInMill;
    }

    public void setConnectionTimeToLiveInMill(final int connectionTimeToLiveInMill) {
        this.connectionTimeToLiveInMill = connectionTimeToLiveInMill;
    }

    /**
     * Returns a new instance on each call, so callers may change it without affecting others.
     */
    public static HttpClientConfig defaultConfig() {
        return new HttpClientConfig();
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(final ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(final Credentials credentials) {
        this.credentials = credentials;
    }
}
