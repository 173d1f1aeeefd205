/*
 * Supplies the SDK's built-in SSL settings through the SslConfig interface; each call builds a
 * fresh MateInfoSslConfig, so no two callers share one instance.
 */
package com.huawei.mateinfo.sdk.security.ssl;

import com.huawei.mateinfo.sdk.security.ssl.sslconfig.SslConfig;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.impl.MateInfoSslConfig;

/**
 * CubeSslConfigUtils
 */
public enum CubeSslConfigUtils {
    /**
     * INSTANCE
     */
    INSTANCE;

    /**
     * 获取Cube SDK内置SSL配置对象
     *
     * @return MateInfo SSL配置对象
     */
    public SslConfig getMateInfoSslConfig() {
        return new MateInfoSslConfig();
    }
}
