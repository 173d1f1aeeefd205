package com.huawei.us.certverification.client;

import com.huawei.us.certverification.util.CrlUtils;
import com.huawei.us.certverification.validation.UsX509ExtendedTrustManager;
import com.huawei.us.certverification.validation.UsX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an SSLContext so that init always installs a CRL-aware trust manager around the caller's
 * trust managers.
 */
public class UsCertValidationSSLContextWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsCertValidationSSLContextWrapper.class);
    private SSLContext sslContext;
    /**
     * Name of the environment variable holding the CRL file path used when no path is passed in.
     */
    private static final String XMS_CRL_PATH = "XMS_CRL_PATH";

    /**
     * Private so that instances come only from the factory methods, each owning a newly obtained
     * SSLContext.
     */
    private UsCertValidationSSLContextWrapper(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public static UsCertValidationSSLContextWrapper getDefault() throws NoSuchAlgorithmException {
        // SSLContext.getDefault is already initialised, so calling init on this wrapper afterwards
        // throws KeyManagementException.
        return new UsCertValidationSSLContextWrapper(SSLContext.getDefault());
    }

    public static UsCertValidationSSLContextWrapper getInstance(String protocol) throws NoSuchAlgorithmException {
        return new UsCertValidationSSLContextWrapper(SSLContext.getInstance(protocol));
    }

    public static UsCertValidationSSLContextWrapper getInstance(String protocol,
        String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return new UsCertValidationSSLContextWrapper(SSLContext.getInstance(protocol, provider));
    }

    public static UsCertValidationSSLContextWrapper getInstance(String protocol,
        Provider provider) throws NoSuchAlgorithmException {
        return new UsCertValidationSSLContextWrapper(SSLContext.getInstance(protocol, provider));
    }

    /**
     * SSL contexts 协议.
     *
     * @return SSL contexts 协议
     */
    public String getProtocol() {
        return sslContext.getProtocol();
    }

    /**
     * 返回提供程序.
     *
     * @return 返回提供程序
     */
    public Provider getProvider() {
        return sslContext.getProvider();
    }

    /**
     * 创建一个工厂，用于创建安全套接字.
     *
     * @return 创建的安全的sock工厂
     */
    public SSLSocketFactory getSocketFactory() {
        return sslContext.getSocketFactory();
    }

    /**
     * Returns a server socket factory for this context.
     *
     * @return 返回此上下文的服务器socket factory
     */
    public SSLServerSocketFactory getServerSocketFactory() {
        return sslContext.getServerSocketFactory();
    }

    /**
     * 创建一个新的SSLEngine.
     *
     * @return 创建的SSLEngine
     */
    public SSLEngine createSSLEngine() {
        return sslContext.createSSLEngine();
    }

    /**
     * 使用主机和端口创建SSLEngine.
     *
     * @param host host
     * @param port port
     * @return 使用主机和端口创建SSLEngine
     */
    public SSLEngine createSSLEngine(String host, int port) {
        return sslContext.createSSLEngine(host, port);
    }

    /**
     * 返回上下文支持session server.
     *
     * @return 返回上下文支持session server
     */
    public SSLSessionContext getServerSessionContext() {
        return sslContext.getServerSessionContext();
    }

    /**
     * 返回支持客户端session的上下文.
     *
     * @return 返回支持客户端session的上下文
     */
    public SSLSessionContext getClientSessionContext() {
        return sslContext.getClientSessionContext();
    }

    /**
     * 返回默认的SSL参数.
     *
     * @return 返回默认的SSL参数
     */
    public SSLParameters getDefaultSslParameters() {
        return sslContext.getDefaultSSLParameters();
    }

    /**
     * 返回SSL参数.
     *
     * @return 返回此对象的SSLContext支持的SSL参数.
     */
    public SSLParameters getSupportedSslParameters() {
        return sslContext.getSupportedSSLParameters();
    }

    /**
     * 使用环境变量XMS_CRL_PATH指定的crl文件对sslContext进行初始化，读取crl失败时仅记录日志.
     * @param keyManagers 密钥管理者
     * @param trustManagers 信任管理者
     * @param secureRandom 随机源
     * @throws KeyManagementException 密钥管理异常
     */
    public final void init(KeyManager[] keyManagers,
        TrustManager[] trustManagers,
        SecureRandom secureRandom)
        throws KeyManagementException {
        // If reading the CRL throws, the context is initialised without a CRL.
        try {
            // The caller's trust managers are never handed to the context directly, only wrapped
            // in a single UsX509TrustManager.
            sslContext.init(keyManagers, new UsX509TrustManager[] {
                new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(System.getenv(XMS_CRL_PATH)))},
                    secureRandom);
        } catch (CertificateException | IOException | CRLException e) {
            LOGGER.warn("readCrlFile failed, not use crl!", e);
            sslContext.init(keyManagers, new UsX509TrustManager[] {
                new UsX509TrustManager(trustManagers, Collections.emptyList())}, secureRandom);
        }
    }

    /**
     * 使用环境变量XMS_CRL_PATH指定的crl文件对sslContext进行初始化，读取crl失败时仅记录日志.
     * @param keyManagers 密钥管理者
     * @param trustManagers 信任管理者
     * @param secureRandom 随机源
     * @throws KeyManagementException 密钥管理异常
     */
    public final void initExtended(KeyManager[] keyManagers,
                           TrustManager[] trustManagers,
                           SecureRandom secureRandom)
            throws KeyManagementException {
        // Same as init but wraps with UsX509ExtendedTrustManager; a CRL read failure likewise
        // initialises the context without a CRL.
        try {
            sslContext.init(keyManagers, new UsX509ExtendedTrustManager[] {
                    new UsX509ExtendedTrustManager(
                            trustManagers, CrlUtils.readCrlFile(System.getenv(XMS_CRL_PATH)))}, secureRandom);
        } catch (CertificateException | IOException | CRLException e) {
            LOGGER.warn("readCrlFile failed, not use crl!", e);
            sslContext.init(keyManagers, new UsX509ExtendedTrustManager[] {
                    new UsX509ExtendedTrustManager(trustManagers, Collections.emptyList())}, secureRandom);
        }
    }

    /**
     * 使用读取业务crl文件对sslContext进行初始化.
     * @param keyManagers 密钥管理者
     * @param trustManagers 信任管理者
     * @param secureRandom 随机源
     * @param crlPath 业务crl文件路径
     * @throws KeyManagementException 密钥管理异常
     * @throws CertificateException 证书异常
     * @throws IOException IO异常
     * @throws CRLException CRL异常
     */
    public final void init(KeyManager[] keyManagers,
                           TrustManager[] trustManagers, SecureRandom secureRandom, String crlPath)
            throws KeyManagementException, CertificateException, IOException, CRLException {
        // A null or empty path falls back to the environment variable. Unlike the three-argument
        // overloads, CRL errors propagate to the caller here.
        if (org.apache.commons.lang3.StringUtils.isEmpty(crlPath)) {
            sslContext.init(keyManagers, new UsX509TrustManager[] {
                new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(System.getenv(XMS_CRL_PATH)))}, secureRandom);
        } else {
            sslContext.init(keyManagers, new UsX509TrustManager[] {
                new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(crlPath))}, secureRandom);
        }
    }

    /**
     * 使用读取业务crl文件对sslContext进行初始化.
     * @param keyManagers 密钥管理者
     * @param trustManagers 信任管理者
     * @param secureRandom 随机源
     * @param crlPath 业务crl文件路径
     * @throws KeyManagementException 密钥管理异常
     * @throws CertificateException 证书异常
     * @throws IOException IO异常
     * @throws CRLException CRL异常
     */
    public final void initExtended(KeyManager[] keyManagers,
                           TrustManager[] trustManagers, SecureRandom secureRandom, String crlPath)
            throws KeyManagementException, CertificateException, IOException, CRLException {
        // Null or empty path uses XMS_CRL_PATH; CRL read errors are thrown, not logged.
        if (org.apache.commons.lang3.StringUtils.isEmpty(crlPath)) {
            sslContext.init(keyManagers, new UsX509ExtendedTrustManager[] {
                    new UsX509ExtendedTrustManager(
                            trustManagers, CrlUtils.readCrlFile(System.getenv(XMS_CRL_PATH)))}, secureRandom);
        } else {
            sslContext.init(keyManagers, new UsX509ExtendedTrustManager[] {
                    new UsX509ExtendedTrustManager(
                            trustManagers, CrlUtils.readCrlFile(crlPath))}, secureRandom);
        }
    }

    /**
     * Returns the wrapped context itself, so changes made through it affect this wrapper too.
     */
    public SSLContext getSslContext() {
        return this.sslContext;
    }
}
