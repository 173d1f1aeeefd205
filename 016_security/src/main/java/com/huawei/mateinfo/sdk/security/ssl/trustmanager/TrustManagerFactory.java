package com.huawei.mateinfo.sdk.security.ssl.trustmanager;

import com.huawei.mateinfo.sdk.security.ssl.trustmanager.impl.InterruptAfterErrorTrustManager;

import java.io.File;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Factory class.
 * <p>
 * <p>Create different X509TrustManager objects.</p>
 *
 */
public class TrustManagerFactory {
    /**
     * Static factory only; no instances.
     */
    private TrustManagerFactory() {

    }

    /**
     * Create default X509TrustManager object.
     * <p>
     * It is interrupted after error occurred when verifying certificate.
     *
     * @return the object which implements X509TrustManager interface
     */
    public static X509TrustManager getInterruptAfterErrorTrustManager() {
        // Each call returns a new instance; nothing is cached or shared here.
        return new InterruptAfterErrorTrustManager();
    }

    /**
     * Verify the singular temporary certificate file.
     *
     * @param tempCertPem temp cert pem file
     * @return X509TrustManager impl
     */
    public static X509TrustManager getInterruptAfterErrorTrustManager(File tempCertPem) {
        // Trusts the given PEM file on top of the default stores.
        return new InterruptAfterErrorTrustManager(tempCertPem);
    }

    /**
     * Verify the multiple temporary certificate files.
     *
     * @param tempCertPemList list of temp cert pem files.
     * @return X509TrustManager impl
     */
    public static X509TrustManager getInterruptAfterErrorTrustManager(List<File> tempCertPemList) {
        // Like the single-file variant, with one temporary certificate per listed file.
        return new InterruptAfterErrorTrustManager(tempCertPemList);
    }
}
