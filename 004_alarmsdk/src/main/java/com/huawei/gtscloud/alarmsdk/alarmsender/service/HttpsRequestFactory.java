/*
 * Enum singleton that builds one pooled HTTPS connection manager and hands out HTTP clients
 * sharing it. init sets the request timeouts, builds a TLSv1.2 SSLContext from the keystore and
 * truststore found under ConfigParser's secret path, registers it for https only, and then creates
 * the pool and the retry strategy. Any Exception during this is logged, and init reports the
 * initialized flag. getCloseableHttpClient reads the pool, config and retry strategy, so it needs
 * a successful init first, because these fields are null before that. ConfigParser must already
 * hold its config when init runs.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.service;

import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.us.certverification.CertKeyStoreUtils;
import com.huawei.us.certverification.client.UsCertValidationSSLContextWrapper;
import com.huawei.us.kms.sdk.KmsSdkTool;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化CloseableHttpClient 单例
 */
public enum HttpsRequestFactory {
    INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger(HttpsRequestFactory.class);
    /**
     * Shared by every client returned from getCloseableHttpClient; replaced on each successful
     * init.
     */
    private PoolingHttpClientConnectionManager cm = null;
    private RequestConfig requestConfig;
    /**
     * Never reset to false, so once set, a later init that throws still returns true.
     */
    private boolean initialized;
    private HttpRequestRetryStrategy retryStrategy;

    public boolean init() {
        try {
            // Allows 6 s to wait for a response, 15 s to connect, and 15 s to lease a connection
            // from the pool.
            requestConfig = RequestConfig.custom()
                    .setResponseTimeout(6000L, TimeUnit.MILLISECONDS)
                    .setConnectTimeout(15000L, TimeUnit.MILLISECONDS)
                    .setConnectionRequestTimeout(15000L, TimeUnit.MILLISECONDS)
                    .build();
            // Key material and CRL path come from ConfigParser, so its config must already be
            // assigned.
            SSLContext sslContext = generateSSLContext();
            // Allows only TLSv1.2 and passes null cipher suites so the context's defaults apply;
            // the hostname verifier checks that the server certificate matches the host.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext,
                    new String[] {"TLSv1.2"}, null, new DefaultHostnameVerifier());
            RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
            // Only the https scheme has a socket factory in this pool.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.register("https", sslsf).build();
            cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            // The pool holds at most 50 connections, and at most 20 of them can go to any one
            // route.
            cm.setMaxTotal(50); //增加总连接数
            cm.setDefaultMaxPerRoute(20);// 增加单个路由默认连接数
            initialized = true;
            // getRetryStrategy only builds an object, so setting the flag just before it cannot
            // leave this field unset.
            retryStrategy = getRetryStrategy();
        } catch (NoSuchAlgorithmException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "NoSuchAlgorithmException httpclient failed");
        } catch (KeyManagementException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "KeyManagementException httpclient failed");
        } catch (KeyStoreException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]: "
                    +  "KeyStoreException httpclient failed");
        } catch (CertificateException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "CertificateException httpclient failed");
        } catch (UnrecoverableKeyException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "UnrecoverableKeyException httpclient failed");
        } catch (IOException e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "IOException httpclient failed");
        } catch (Exception e) {
            logger.error("[alarm-sender:HttpsRequestFactory.INSTANCE.init]:"
                    +  "Exception httpclient failed");
        }
        return initialized;
    }

    public CloseableHttpClient getCloseableHttpClient() {
        // Each call builds a new client over the same pool. Returning null from the user token
        // handler leaves leased connections without a state token, so pooled connections for a
        // route can be reused across callers.
        return HttpClients.custom()
                .setConnectionManager(cm)
                .setDefaultRequestConfig(requestConfig)
                .setUserTokenHandler((route, context) -> null) // disable connection state tracking
                .setRetryStrategy(retryStrategy)
                .build();
    }

    /**
     * 生成ssl安全连接上下文
     *
     * @return ssl安全连接上下文
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws IOException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws CRLException
     * @throws AlmSdkException
     */
    public static SSLContext generateSSLContext() throws CertificateException, KeyStoreException, IOException,
            KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, CRLException, AlmSdkException {
        // 读取工作空间下的配置文件，结果不使用
        BusinessTools.getFullPathFileContent(System.getenv("XMS_WORKSPACE_DIR"), "xms-base.cfg");
        BusinessTools.getFullPathFileContent(System.getenv("XMS_WORKSPACE_DIR"), "xms-default.cfg");
        BusinessTools.getFullPathFileContent(System.getenv("XMS_WORKSPACE_DIR"), "xms-updateinfo.json");

        // 密钥管理器的密钥库的口令
        String keyManagerPwd = BusinessTools.getFullPathFileContent(ConfigParser.getApmSecretPath(),
                "exporter-keystore.pwd");
        // 进行解密获取temp
        keyManagerPwd = KmsSdkTool.decrypt(keyManagerPwd);
        //信任管理器的信任库口令
        String trustManagerPwd = BusinessTools.getFullPathFileContent(ConfigParser.getApmSecretPath(),
                "exporter-truststore.pwd");
        trustManagerPwd = KmsSdkTool.decrypt(trustManagerPwd);

        // Only the full path is resolved here; CertKeyStoreUtils opens the files below.
        String keyStoreJksPath = BusinessTools.getFullPath(ConfigParser.getApmSecretPath(),
                "exporter-keystore.jks");
        String truststoreJksPath = BusinessTools.getFullPath(ConfigParser.getApmSecretPath(),
                "exporter-truststore.jks");

        //密钥管理器
        KeyManagerFactory keyManagerFactory = CertKeyStoreUtils.loadKeystore(keyStoreJksPath, keyManagerPwd);
        //信任管理器
        TrustManagerFactory trustManagerFactory = CertKeyStoreUtils.loadTrustStore(truststoreJksPath, trustManagerPwd);
        // 创建SSL安全连接
        UsCertValidationSSLContextWrapper sslContextWrapper = UsCertValidationSSLContextWrapper.getInstance("TLSv1.2");

        // A null or empty path selects the init without a CRL; otherwise the CRL file is handed to
        // the wrapper for revocation checks.
        String crlFilePath = ConfigParser.getCrlFilePath();
        if (StringUtils.isEmpty(crlFilePath)) {
            sslContextWrapper.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
        } else {
            sslContextWrapper.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    new SecureRandom(), crlFilePath);
        }
        return sslContextWrapper.getSslContext();
    }

    private HttpRequestRetryStrategy getRetryStrategy() {
        // Overrides only retryRequest and keeps the default strategy's other behaviour.
        return new DefaultHttpRequestRetryStrategy() {
            // Retry once when the server sent no response
            @Override
            public boolean retryRequest(
                    final HttpRequest request,
                    final IOException exception,
                    final int execCount,
                    final HttpContext context) {
                // execCount counts executions so far. On the first (execCount 1), a
                // NoHttpResponseException is retried. On the second (execCount 2), or for any
                // other exception, the default strategy decides.
                if (execCount <= 1 && exception instanceof NoHttpResponseException) {
                    logger.warn("[alarm-sender:HttpsRequestFactory]NoHttpResponseException "
                                    + "on {} call, message : {}, will retry request",
                            execCount, exception.getMessage());
                    return true;
                }
                return super.retryRequest(request, exception, execCount, context);
            }
        };
    }
}
