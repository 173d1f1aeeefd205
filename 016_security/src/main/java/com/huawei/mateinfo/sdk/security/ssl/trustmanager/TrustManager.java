/*
 * Abstract X509 trust manager that checks a server certificate chain against each trust manager a
 * subclass supplies, and accepts the chain as soon as one of them does. When none accepts it, a
 * subclass hook decides what to do with the last failure. The same subclass set also feeds
 * getAcceptedIssuers, which merges the issuers of every manager.
 */
package com.huawei.mateinfo.sdk.security.ssl.trustmanager;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Customize the abstract class of the TrustManager.
 * <p>
 * <p>Provide custom certificate signature verification checking feature.</p>
 *
 */
public abstract class TrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
    }

    /**
     * Check the X509 certificate.
     *
     * @param x509Certificates chain
     * @param authType         authentication type
     * @throws CertificateException exception
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        Set<X509TrustManager> tmSet = getTrustManager();
        // An empty or null set, or an empty or null chain, fails at once and never reaches the
        // subclass hook.
        if (null == tmSet || tmSet.size() == 0 || null == x509Certificates || x509Certificates.length == 0) {
            throw new CertificateException("trust manager is null or certificate chain is null.");
        }
        CertificateException lastException = null;
        for (X509TrustManager tm : tmSet) {
            try {
                tm.checkServerTrusted(x509Certificates, authType);
                // The first manager that accepts the chain ends the check, so the outcome can
                // depend on the Set's iteration order.
                return;
            } catch (CertificateExpiredException | CertificateNotYetValidException certificateExpiredException) {
                /* Current trust manager check expired or not yet valid cause error */
                lastException = certificateExpiredException;
                // A validity-period failure stops the loop, so the remaining managers are not
                // tried. Any other CertificateException moves on to the next manager, and only the
                // latest one is kept.
                break;
            } catch (CertificateException e) {
                /* Current trust manager check untrusted cause error, ignore */
                lastException = e;
            }
        }
        // This is reached only when no manager accepted the chain. lastException is non-null here,
        // because the set held at least one manager and every failed attempt assigned it.
        doSomethingAfterCertificateValidError(x509Certificates, lastException);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        Set<X509TrustManager> tms = getTrustManager();
        if (null == tms || tms.size() <= 0) {
            return new X509Certificate[0];
        }
        List<X509Certificate> cList = new ArrayList<>();
        // Issuers from all managers are concatenated without removing duplicates. For example,
        // managers with 3 and 2 issuers give an array of 5.
        for (X509TrustManager tustManager : tms) {
            Collections.addAll(cList, tustManager.getAcceptedIssuers());
        }
        X509Certificate[] result = new X509Certificate[cList.size()];
        for (int n = 0; n < cList.size(); n++) {
            result[n] = cList.get(n);
        }
        return result;
    }

    protected abstract Set<X509TrustManager> getTrustManager();

    protected abstract void doSomethingAfterCertificateValidError(X509Certificate[] x509Certificates, CertificateException lastException)
            throws CertificateException;
}
