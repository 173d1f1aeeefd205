/*
 * Credentials provider that also sets a proxy on the given RequestConfig builder, so it must be
 * constructed before that builder is built. Proxy credentials are scoped to the proxy host alone,
 * while the config's own credentials apply to any host and port.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.core5.http.HttpHost;

public class HttpCredentialsProvider extends BasicCredentialsProvider {
    public HttpCredentialsProvider(final HttpClientConfig clientConfig, final RequestConfig.Builder builder) {
        ProxyConfig proxyConfig = clientConfig.getProxyConfig();
        if (proxyConfig != null) {
            HttpHost proxyHost = new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
            builder.setProxy(proxyHost);
            // Proxy credentials are added only for a non-blank username; without one the proxy is
            // used unauthenticated.
            if (StringUtils.isNotBlank(proxyConfig.getUsername())) {
                setCredentials(new AuthScope(proxyHost),
                        new UsernamePasswordCredentials(proxyConfig.getUsername(),
                                proxyConfig.getPassword().toCharArray()));
            }
        }
        // AuthScope with a null host and port -1 matches any host and any port.
        if (clientConfig.getCredentials() != null) {
            setCredentials(new AuthScope(null, -1), clientConfig.getCredentials());
        }
    }
}
