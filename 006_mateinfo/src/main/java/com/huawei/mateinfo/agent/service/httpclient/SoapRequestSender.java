package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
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
        // A new client and connection pool is built for every call, and the client itself is never
        // closed here; only the response is closed by the try block.
        CloseableHttpClient httpClient = getHttpClient();
        HttpPost httpPost = getHttpPost(webServiceUrl, soapXml);
        try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
            HttpEntity entity = httpResponse.getEntity();
            // The body is decoded as UTF-8, matching the charset declared on the request.
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException | ParseException e) {
            throw new AgentRuntimeException("Failed to execute soap request.", e);
        }
    }

    /**
     * The builder only offers TLSv1.2 on HTTPS connections; with null cipher suites and a null
     * hostname verifier, the library defaults apply.
     */
    private static CloseableHttpClient getHttpClient() {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        // null 使用默认的主机名校验
        SSLConnectionSocketFactory sslConnectionSocketFactory =
                new SSLConnectionSocketFactory(createSSLContext(),
                        new String[]{"TLSv1.2"},
                        null,
                        null);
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
     * With no key or trust material added, the builder produces a context that uses the JVM
     * default trust store.
     */
    private static SSLContext createSSLContext() {
        SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
        try {
            return sslContextBuilder.build();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new AgentRuntimeException("Failed to create SSLContext.", e);
        }
    }
}
