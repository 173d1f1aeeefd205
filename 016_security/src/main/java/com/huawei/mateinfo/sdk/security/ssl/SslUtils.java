/*
 * Gives one entry point for TLS socket factories and holds no state of its own. One family of
 * methods returns Apache HttpClient SSLConnectionSocketFactory objects from SslFactoryUtils. The
 * other builds an SSLContext through SslContextUtils and returns that context's JDK
 * SSLSocketFactory. Each family has three overloads that differ only in the certificates they pass
 * on: none, a single PEM file, or a list of PEM files, each passed through unchanged.
 */
package com.huawei.mateinfo.sdk.security.ssl;

import com.huawei.mateinfo.sdk.security.ssl.sslcontext.SslContextUtils;
import com.huawei.mateinfo.sdk.security.ssl.sslfactory.SslFactoryUtils;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

/**
 * SSL连接相关加固操作
 *
 */
public enum SslUtils {
    /**
     * INSTANCE
     */
    INSTANCE;

    /**
     * 获取Strict模式的SSL连接工厂类，用于Apache HttpClient设置ssl连接
     *
     * @return SSL连接工厂类
     */
    public SSLConnectionSocketFactory getStrictModeSSLConnectFactoryForHttpClient() {
        return SslFactoryUtils.getStrictModeFactory();
    }

    /**
     * 获取Strict模式的SSL连接工厂类，用于Apache HttpClient设置ssl连接
     *
     * @param tempCertPem 证书PEM文件
     * @return SSL连接工厂类
     */
    public SSLConnectionSocketFactory getStrictModeSSLConnectFactoryForHttpClient(File tempCertPem) {
        return SslFactoryUtils.getStrictModeFactory(tempCertPem);
    }

    /**
     * 获取Strict模式的SSL连接工厂类，用于Apache HttpClient设置ssl连接
     *
     * @param tempCertPemList 证书PEM文件列表
     * @return SSL连接工厂类
     */
    public SSLConnectionSocketFactory getStrictModeSSLConnectFactoryForHttpClient(List<File> tempCertPemList) {
        return SslFactoryUtils.getStrictModeFactory(tempCertPemList);
    }

    /**
     * 获取TLS加固模式的SSLSocketFactory
     *
     * @return SSLContext生成的SSL工厂类
     */
    public SSLSocketFactory getInterruptSSLSocketFactoryForJDK() {
        // The factory comes from whatever SSLContext SslContextUtils returns for this call, and
        // suits plain JDK sockets or HttpsURLConnection rather than HttpClient.
        return SslContextUtils.getInterruptContext().getSocketFactory();
    }

    /**
     * 获取TLS加固模式的SSLSocketFactory
     *
     * @param tempCertPem 证书PEM文件
     * @return SSLContext生成的SSL工厂类
     */
    public SSLSocketFactory getInterruptSSLSocketFactoryForJDK(File tempCertPem) {
        return SslContextUtils.getInterruptContext(tempCertPem).getSocketFactory();
    }

    /**
     * 获取TLS加固模式的SSLSocketFactory
     *
     * @param tempCertPemList 证书PEM文件列表
     * @return SSLContext生成的SSL工厂类
     */
    public SSLSocketFactory getInterruptSSLSocketFactoryForJDK(List<File> tempCertPemList) {
        return SslContextUtils.getInterruptContext(tempCertPemList).getSocketFactory();
    }

}
