/*
 * Wraps the base trust manager so that a certificate validation error ends the handshake: the
 * error is rethrown rather than handled. The trust set comes from one PEM file, or else a list of
 * files, or else the utility's defaults.
 */
package com.huawei.mateinfo.sdk.security.ssl.trustmanager.impl;

import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManager;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManagerUtils;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * tls错误后直接中断连接的trustmanager
 */
public class InterruptAfterErrorTrustManager extends TrustManager {
    /**
     * Checked first, and used only while the file exists on disk.
     */
    private File tempCertPem;
    private List<File> tempCertPemList;

    public InterruptAfterErrorTrustManager() {}

    /**
     * 构造函数，使用多个临时证书进行信任
     *
     * @param tempCertPemList
     *            临时证书文件列表
     */
    public InterruptAfterErrorTrustManager(List<File> tempCertPemList) {
        this.tempCertPemList = tempCertPemList;
    }

    public InterruptAfterErrorTrustManager(File tempCertPem) {
        this.tempCertPem = tempCertPem;
    }

    @Override
    protected void doSomethingAfterCertificateValidError(X509Certificate[] chain, CertificateException err)
            throws CertificateException {
        // Rethrowing the original exception keeps its exact type and message for the caller that
        // aborts the connection.
        throw err;
    }

    @Override
    protected Set<X509TrustManager> getTrustManager() {
        if (null != tempCertPem && tempCertPem.exists()) {
            return TrustManagerUtils.getTrustManager(tempCertPem);
        }
        else if (null != tempCertPemList && !tempCertPemList.isEmpty()) {
            // Reached when no single file is set or that file is missing; an empty list falls
            // through to the defaults.
            return TrustManagerUtils.getTrustManager(tempCertPemList);
        }
        else {
            return TrustManagerUtils.getTrustManager();
        }
    }
}
