package com.huawei.mateinfo.sdk.security.ssl.sslconfig;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * SSL Config调用接口
 *
 */
public interface SslConfig {
    /**
     * 获取双向认证SSLContext
     *
     * @return 双向认证的SSLContext
     */
    SSLContext getMutualSSLContext();

    /**
     * 获取单向认证SSLContext
     *
     * @return 单向认证的SSLContext
     */
    SSLContext getSingleSSLContext();

    /**
     * 获取KeyManagers数组
     *
     * @return 证书管理器数组
     */
    KeyManager[] getKeyManagers();

    /**
     * 获取TrustManager数组
     *
     * @return 受信任证书管理器数组
     */
    TrustManager[] getTrustManagers();
}
