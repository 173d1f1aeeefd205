/*
 * Builds Apache HttpClient 5 classic clients from an HttpClientConfig and an SSLConfig, each of
 * which may be null. createHttpClient turns the config into socket, charset and request settings,
 * lets HttpCredentialsProvider add the proxy and credentials, then assembles a pooling connection
 * manager with a TLS socket factory and finally the client. Every call yields a new client with
 * its own connection pool and eviction thread, which the caller must close. With a null SSLConfig
 * the client uses TLSv1.2, the JVM's default trust store and HttpClient's default hostname
 * verifier.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;
import com.huawei.us.common.random.UsSecureRandom;

import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.ManagedHttpClientConnectionFactory;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.HttpsSupport;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.config.CharCodingConfig;
import org.apache.hc.core5.http.config.Http1Config;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client Factory.
 *
 *
 */
public class HttpClientFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientFactory.class);

    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    private HttpClientFactory() {
    }

    /**
     * Build http client.
     *
     * @param clientConfig http client configuration
     *
     * @param sslConfig https configuration
     *
     * @return http client
     */
    public CloseableHttpClient createHttpClient(HttpClientConfig clientConfig, final SSLConfig sslConfig) {
        // A null config is replaced with a fresh default instance, so every later step can read it
        // without null checks.
        if (clientConfig == null) {
            clientConfig = HttpClientConfig.defaultConfig();
        }
        final SocketConfig socketConfig = builderSocketConfig(clientConfig.getSocketTimeoutInMill());

        CharCodingConfig charCodingConfig = getCharCodingConfig(clientConfig);

        RequestConfig.Builder builder = createRequestConfigBuilder(clientConfig);

        // Must be created before builder.build() below, because its constructor may call setProxy
        // on the builder; building first would leave the proxy out.
        BasicCredentialsProvider credentialsProvider = new HttpCredentialsProvider(clientConfig, builder);

        // Redirects, including circular ones, are followed through CustomRedirectStrategy set in
        // createHttpClientBuilder.
        RequestConfig defaultRequestConfig = builder
                .setRedirectsEnabled(true)
                .setCircularRedirectsAllowed(true)
                .build();

        PoolingHttpClientConnectionManager connManager = buildPoolingConnectionManager(clientConfig, sslConfig,
                socketConfig, charCodingConfig);
        HttpClientBuilder httpClientBuilder = createHttpClientBuilder(clientConfig, connManager, credentialsProvider,
                defaultRequestConfig);

        return httpClientBuilder.build();
    }

    /**
     * TCP_NODELAY turns off Nagle's algorithm so small requests are sent without delay.
     */
    private SocketConfig builderSocketConfig(final long milliseconds) {
        return SocketConfig.custom()
                .setTcpNoDelay(true)
                .setSoTimeout(Timeout.ofMilliseconds(milliseconds))
                .build();
    }

    /**
     * The connection factory applies the HTTP/1 header limits and charset rules to every pooled
     * connection, and the SSL factory is used for https routes.
     */
    private PoolingHttpClientConnectionManager buildPoolingConnectionManager(final HttpClientConfig clientConfig,
            final SSLConfig sslConfig, final SocketConfig socketConfig, final CharCodingConfig charCodingConfig) {
        return PoolingHttpClientConnectionManagerBuilder.create()
                .setConnectionFactory(
                        new ManagedHttpClientConnectionFactory(getHttp1Config(clientConfig), charCodingConfig, null))
                .setSSLSocketFactory(createSSLConnectionFactory(sslConfig))
                .setMaxConnTotal(clientConfig.getMaxConnectionCount())
                .setMaxConnPerRoute(clientConfig.getMaxConnectionCountPerRoute())
                .setDefaultSocketConfig(socketConfig)
                .setConnectionTimeToLive(TimeValue.ofMilliseconds(clientConfig.getConnectionTimeToLiveInMill()))
                .build();
    }

    /**
     * Cookie handling is off, so no cookie state carries between requests; the two evict calls
     * start a background thread that closes expired and idle connections.
     */
    private HttpClientBuilder createHttpClientBuilder(final HttpClientConfig clientConfig,
            final PoolingHttpClientConnectionManager connManager,
            final BasicCredentialsProvider credentialsProvider, final RequestConfig defaultRequestConfig) {
        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .disableCookieManagement()
                .setConnectionManager(connManager)
                .setDefaultRequestConfig(defaultRequestConfig)
                .setUserAgent(clientConfig.getUserAgent())
                .setDefaultCredentialsProvider(credentialsProvider)
                .evictExpiredConnections()
                .evictIdleConnections(TimeValue.ofMilliseconds(clientConfig.getConnectionIdleTimeoutInMill()))
                .setRedirectStrategy(new CustomRedirectStrategy())
                .setRetryStrategy(clientConfig.getHttpRequestRetryStrategy());
        if (clientConfig.getInterceptor() != null) {
            httpClientBuilder.addRequestInterceptorLast(clientConfig.getInterceptor());
        }
        return httpClientBuilder;
    }

    /**
     * Converts the three millisecond settings, e.g. 15000 becomes a 15-second Timeout for leasing,
     * connecting and waiting for a response.
     */
    private RequestConfig.Builder createRequestConfigBuilder(final HttpClientConfig clientConfig) {
        return RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(clientConfig.getConnectionRequestTimeoutInMill()))
                .setConnectTimeout(Timeout.ofMilliseconds(clientConfig.getConnectionTimeoutInMill()))
                .setResponseTimeout(Timeout.ofMilliseconds(clientConfig.getResponseTimeoutInMill()));
    }

    private Http1Config getHttp1Config(final HttpClientConfig clientConfig) {
        return Http1Config.custom()
                .setMaxHeaderCount(clientConfig.getMaxHeaderCount())
                .setMaxLineLength(clientConfig.getMaxLineLength())
                .build();
    }

    /**
     * IGNORE drops bad characters instead of throwing, so a response with invalid bytes for the
     * charset is still read.
     */
    private CharCodingConfig getCharCodingConfig(final HttpClientConfig clientConfig) {
        return CharCodingConfig.custom()
                .setMalformedInputAction(CodingErrorAction.IGNORE)
                .setUnmappableInputAction(CodingErrorAction.IGNORE)
                .setCharset(clientConfig.getCharset())
                .build();
    }

    /**
     * Enables exactly one protocol; with a null config the array is {"TLSv1.2"} and the cipher
     * suites are the engine's defaults.
     */
    private SSLConnectionSocketFactory createSSLConnectionFactory(final SSLConfig config) {
        final String protocol = getProtocol(config);
        final SSLContext context = buildContext(config);
        final HostnameVerifier verifier = buildHostnameVerifier(config);

        return new SSLConnectionSocketFactory(context, new String[] {protocol}, getCipherSuites(config), verifier);
    }

    /**
     * SSLConfig.getCipherSuites returns an empty array when unset, so the emptiness check is what
     * decides; returning null lets the SSL engine use its default suites.
     */
    private String[] getCipherSuites(final SSLConfig config) {
        if (config != null && ArrayUtils.isNotEmpty(config.getCipherSuites())) {
            return config.getCipherSuites();
        }
        return null;
    }

    /**
     * A null config or a blank protocol such as "  " falls back to DEFAULT_SSL_PROTOCOL.
     */
    private String getProtocol(final SSLConfig config) {
        String protocol = SSLConfig.DEFAULT_SSL_PROTOCOL;
        if (config != null && StringUtils.isNotBlank(config.getProtocol())) {
            protocol = config.getProtocol();
        }
        return protocol;
    }

    /**
     * One keystore supplies both the client key and the trusted certificates. With no path the
     * keystore stays null, so no client key is loaded and trust falls back to the JVM default
     * trust store. On an os.name containing "win" in any case, Windows certificates are appended
     * first. Checked failures become an unchecked HttpRuntimeException.
     */
    private SSLContext buildContext(final SSLConfig config) {
        SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
        try {
            KeyStore keyStore = null;
            if (config != null && StringUtils.isNotBlank(config.getKeystorePath())) {
                keyStore = KeyStoreManager.getKeyStore(config.getKeystorePath(), config.getKeystorePwd());
            if (StringUtils.containsIgnoreCase(System.getProperty("os.name"), "win")) {

                    keyStore = KeyStoreManager.appendWindowsKeystore(keyStore);
                }

                sslContextBuilder.loadKeyMaterial(keyStore, config.getKeystorePwd());
            }

            sslContextBuilder.loadTrustMaterial(keyStore, buildTrustStrategy(config));
            sslContextBuilder.setSecureRandom(UsSecureRandom.getInstance());
            return sslContextBuilder.build();
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            LOGGER.error("Failed to build ssl context.");
            throw new HttpRuntimeException("Failed to build ssl context, the keystore or algorithm is invalid.");
        }
    }

    /**
     * Null when the config or its strategy is absent, leaving certificate checks to the trust
     * manager alone.
     */
    private TrustStrategy buildTrustStrategy(final SSLConfig config) {
        TrustStrategy strategy = null;
        if (Objects.nonNull(config)) {
            strategy = config.getTrustStrategy();
        }
        return strategy;
    }

    /**
     * A custom verifier applies only when verifyHostName is true and one is set; e.g.
     * verifyHostName false with a custom verifier still yields HttpClient's default verifier.
     */
    private HostnameVerifier buildHostnameVerifier(final SSLConfig config) {
        HostnameVerifier verifier = null;
        if (Objects.nonNull(config) && config.isVerifyHostName()) {
            verifier = config.getHostnameVerifier();
        }
        if (verifier == null) {
            verifier = HttpsSupport.getDefaultHostnameVerifier();
        }
        return verifier;
    }
}
