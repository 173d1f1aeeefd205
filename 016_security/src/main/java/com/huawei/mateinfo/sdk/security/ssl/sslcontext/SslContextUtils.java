/*
 * Builds TLSv1.2 SSLContext objects for callers. Each getInterruptContext overload puts one trust
 * manager from TrustManagerFactory into a one-element array and hands it to getContext. The
 * overloads differ only in the input to that trust manager: no certificate file, one PEM file, or
 * a list of them. getContext creates and initializes the context, logs any failure and returns
 * null instead, so every public method can yield null.
 */
package com.huawei.mateinfo.sdk.security.ssl.sslcontext;

import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManagerFactory;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslContextUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(SslContextUtils.class);

    private SslContextUtils() {}

    /**
     * 得到一个简化的SSLContext的实现
     *
     * @return {@link SSLContext}
     */
    public static SSLContext getInterruptContext() {
        return getContext(new TrustManager[] {TrustManagerFactory.getInterruptAfterErrorTrustManager()});
    }

    public static SSLContext getInterruptContext(File tempCertPem) {
        return getContext(new TrustManager[] {TrustManagerFactory.getInterruptAfterErrorTrustManager(tempCertPem)});
    }

    public static SSLContext getInterruptContext(List<File> tempCertPemList) {
        return getContext(new TrustManager[] {TrustManagerFactory.getInterruptAfterErrorTrustManager(tempCertPemList)});
    }

    /**
     * 提供了一个初始化SSLContext的方法，此方法使用TLS协议版本TLSv1.2
     *
     * @param tms 证书管理器
     * @return {@link SSLContext}
     */
    public static SSLContext getContext(TrustManager[] tms) {
        // The null key-manager array is passed unchanged to SSLContext.init, so this path supplies
        // trust managers only.
        return getContext(null, tms);
    }

    /**
     * 提供了一个初始化SSLContext的方法，此方法使用TLS协议版本TLSv1.2 <br/>
     * 其中描述HTTPS组件中的密钥管理器KeyManager <br/>
     * {@linkplain KeyManager}
     *
     * @param kms 密钥管理器
     * @param tms 证书管理器
     * @return {@link SSLContext}
     */
    public static SSLContext getContext(KeyManager[] kms, TrustManager[] tms) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            // A new SecureRandom is made for each context, and init must run before the context
            // can create sockets or engines.
            ctx.init(kms, tms, new SecureRandom());
            return ctx;
        } catch (NoSuchAlgorithmException e) {
            // Both failures return null rather than throwing, so callers must check the result;
            // only a fixed message is logged, not the exception.
            LOGGER.error("Not supported the tls protocol version. NoSuchAlgorithmException");
            return null;
        } catch (KeyManagementException e) {
            LOGGER.error("Create key management error. KeyManagementException");
            return null;
        }
    }
}
