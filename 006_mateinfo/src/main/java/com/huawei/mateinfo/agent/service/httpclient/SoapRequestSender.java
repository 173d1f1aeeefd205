package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.ssl.IPACertificateVerifier;
import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;
import com.huawei.mateinfo.webservice.https.HttpsInitializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.ssl.SSLContextBuilder;

/**
 * Sends a SOAP body over HTTP POST and returns the raw response text; any I/O or parse failure is
 * rethrown as AgentRuntimeException.
 */
public class SoapRequestSender {

    /**
     * 发送http soap
     *
     * @param webServiceUrl 请求地址
     * @param soapXml       请求xml内容
     */
    public static String doPostSoap(String webServiceUrl, String soapXml) {
        // A new client and connection pool is built for every call; the try block closes both the
        // response and the client, which releases its connection pool.
        HttpPost httpPost = getHttpPost(webServiceUrl, soapXml);
        try (CloseableHttpClient httpClient = getHttpClient();
             CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
            HttpEntity entity = httpResponse.getEntity();
            // The body is decoded as UTF-8, matching the charset declared on the request.
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException | ParseException e) {
            throw new AgentRuntimeException("Failed to execute soap request.", e);
        }
    }

    /**
     * The builder only offers TLSv1.2 on HTTPS connections; with null cipher suites the library
     * defaults apply. The local certificate names no host, so the peer is checked by its CN.
     */
    private static CloseableHttpClient getHttpClient() {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        // The peer must present the CN of the local web service certificate
        SSLConnectionSocketFactory sslConnectionSocketFactory =
                new SSLConnectionSocketFactory(createSSLContext(),
                        new String[]{"TLSv1.2"},
                        null,
                        new IPACertificateVerifier(RPAConstants.HTTPS_CN));
        PoolingHttpClientConnectionManager connectionManager =
                PoolingHttpClientConnectionManagerBuilder.create()
                        .setSSLSocketFactory(sslConnectionSocketFactory)
                        .build();
        httpClientBuilder.setConnectionManager(connectionManager);
        return httpClientBuilder.build();
    }

    private static HttpPost getHttpPost(String webServiceURL, String soapXml) {
        HttpPost httpPost = new HttpPost(webServiceURL);
        // The charset in this header must match the UTF-8 encoding given to the entity below, or
        // the server may decode non-ASCII XML wrongly.
        httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
        StringEntity data = new StringEntity(soapXml, StandardCharsets.UTF_8);
        httpPost.setEntity(data);
        return httpPost;
    }

    /**
     * Trusts the certificate of the agent's own local web service, from its https keystore.
     */
    private static SSLContext createSSLContext() {
        SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
        try {
            sslContextBuilder.loadTrustMaterial(KeyStoreManager.getKeyStore(HttpsInitializer.getHttpsKeyStore(),
                    HttpsInitializer.getHttpsPassword().toCharArray()), null);
            return sslContextBuilder.build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            throw new AgentRuntimeException("Failed to create SSLContext.", e);
        }
    }
}
