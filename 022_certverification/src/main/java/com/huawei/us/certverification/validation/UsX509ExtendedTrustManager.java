/*
 * Wraps platform X509 trust managers in one X509ExtendedTrustManager that adds CRL revocation
 * checks and a further peer check through UsSSLCertValidator. Every check runs the same path:
 * revocation against the optional CRL list, then each wrapped delegate in order, then
 * checkPeerCerts. Any CertificateException goes to handleError and is then rethrown or swallowed,
 * depending on abortIfFailed. Server overloads forward socket or SSLEngine context to extended
 * delegates, while client overloads drop it.
 */
package com.huawei.us.certverification.validation;

import com.huawei.us.common.resource.SystemConfigUtil;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.ArrayUtils;

import sun.security.x509.X509CRLImpl;

/**
 * x509ExtendTrustManager validation
 *
 */
public class UsX509ExtendedTrustManager extends X509ExtendedTrustManager {
    /**
     * Read once per instance, defaulting to "on"; only the exact string "on" enables aborting, so
     * "ON" or "off" makes failures report-only and lets the chain pass.
     */
    private final boolean abortIfFailed = "on"
        .equals(SystemConfigUtil.getStringValueByName("us.cert.validation.abort.if.failed", "on"));
    private final UsSSLCertValidator usSslCertValidator;

    /**
     * Stays null with the single-argument constructor, so checkIsRevoked then always returns
     * false.
     */
    private List<X509CRLImpl> x509CRLImpls = null;

    private final List<X509TrustManager> trustManagers = new ArrayList<>();

    /**
     * UsX509ExtendedTrustManager construct
     *
     * @param trustManagers x509trustManager
     */
    public UsX509ExtendedTrustManager(TrustManager[] trustManagers) {
        if (ArrayUtils.isEmpty(trustManagers)) {
            throw new IllegalArgumentException("trustManagers is null, unable to init UsX509TrustManager");
        }
        setX509TrustManagers(trustManagers);
        // The validator is obtained from the full original array, including entries filtered out
        // as non-X509.
        this.usSslCertValidator = UsSSLCertValidator.getInstance(trustManagers);
    }

    /**
     * initialization CRL
     *
     * @param trustManagers x509trustManager
     * @param x509CRLImpls  x509CRL
     */
    public UsX509ExtendedTrustManager(TrustManager[] trustManagers, List<X509CRLImpl> x509CRLImpls) {
        if (ArrayUtils.isEmpty(trustManagers)) {
            throw new IllegalArgumentException("trustManagers is null, unable to init UsX509TrustManager");
        }
        setX509TrustManagers(trustManagers);
        this.usSslCertValidator = UsSSLCertValidator.getInstance(trustManagers);
        this.x509CRLImpls = x509CRLImpls;
    }

    /**
     * An array holding only non-X509 managers passes the constructor's emptiness check but fails
     * here.
     */
    private void setX509TrustManagers(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                this.trustManagers.add((X509TrustManager) trustManager);
            }
        }
        if (this.trustManagers.isEmpty()) {
            throw new IllegalArgumentException("no available x509 trust manager found");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The loop runs once; break exits without rethrowing, so with abortIfFailed off the method
        // returns normally and the chain is accepted.
        do {
            try {
                // 判断证书是否在CRL中
                if (checkIsRevoked(chain)) {
                    throw new CertificateException("Revoked X509Certificate found");
                }
                // Each delegate must accept; the first that throws skips the remaining delegates
                // and checkPeerCerts.
                for (X509TrustManager trustManager : trustManagers) {
                    trustManager.checkClientTrusted(chain, authType);
                }
                usSslCertValidator.checkPeerCerts(chain, true);
            } catch (CertificateException certificateException) {
                usSslCertValidator.handleError(certificateException.getMessage());
                if (abortIfFailed) {
                    throw certificateException;
                } else {
                    break;
                }
            }
        } while (false);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkServerTrustedWith(chain, authType, null, null);
    }

    /**
     * Shared by all server overloads; null socket and engine mean the plain two-argument delegate
     * call.
     */
    private void checkServerTrustedWith(X509Certificate[] chain, String authType, Socket socket, SSLEngine sslEngine)
        throws CertificateException {
        do {
            try {
                // 判断证书是否在CRL中
                if (checkIsRevoked(chain)) {
                    throw new CertificateException("Revoked X509Certificate found");
                }
                for (X509TrustManager trustManager : trustManagers) {
                    // Socket wins if both are set; non-extended delegates always get the
                    // two-argument call without context.
                    if (socket != null && trustManager instanceof X509ExtendedTrustManager) {
                        ((X509ExtendedTrustManager) trustManager).checkServerTrusted(chain, authType, socket);
                    } else if (sslEngine != null && trustManager instanceof X509ExtendedTrustManager) {
                        ((X509ExtendedTrustManager) trustManager).checkServerTrusted(chain, authType, sslEngine);
                    } else {
                        trustManager.checkServerTrusted(chain, authType);
                    }
                }
                usSslCertValidator.checkPeerCerts(chain, false);
            } catch (CertificateException certificateException) {
                usSslCertValidator.handleError(certificateException.getMessage());
                if (abortIfFailed) {
                    throw certificateException;
                } else {
                    break;
                }
            }
        } while (false);
    }

    /**
     * 判断证书是否在CRL的吊销列表中
     *
     * @param certificates 证书
     * @return 吊销状态
     */
    public boolean checkIsRevoked(X509Certificate[] certificates) {
        // The first revoked certificate in any CRL returns true; an empty chain or CRL list yields
        // false.
        if (null != x509CRLImpls) {
            for (X509CRLImpl x509CRLImpl : x509CRLImpls) {
                for (X509Certificate certificate : certificates) {
                    if (x509CRLImpl.isRevoked(certificate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return usSslCertValidator.getTrustedCerts();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // The socket is ignored, so client checks never pass connection context to delegates.
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        checkServerTrustedWith(chain, authType, socket, null);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
        checkServerTrustedWith(chain, authType, null, sslEngine);
    }
}
