/*
 * Checks a server's certificate chain during the TLS handshake in two stages. First each
 * certificate is validated and looked up in the revocation lists under the CRL directory. Then the
 * whole chain is checked against trust managers built from the agent keystore, with the system
 * store added on Windows. Any failure ends the handshake with an exception. The keystore and trust
 * managers are rebuilt on every call, so changes to the keystore file are seen on the next
 * connection.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.exception.CertNotTrustedException;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.ssl.cert.CRLUtils;
import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;
import com.huawei.mateinfo.sdk.security.crt.Crt;
import com.huawei.mateinfo.sdk.security.crt.impl.X509CertificateUtils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.hc.core5.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义信任策略
 *
 */
public class AgentTrustStrategy implements TrustStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentTrustStrategy.class);

    @Override
    public boolean isTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        checkRevoked(x509Certificates);
        checkServerTrusted(x509Certificates);
        // Returning false after both checks pass tells HttpClient's SSL context not to skip its
        // standard trust manager check, so that check runs as well.
        return false;
    }

    private void checkRevoked(X509Certificate[] x509Certificates) throws CertificateException {
        for (X509Certificate x509Certificate : x509Certificates) {
            Crt crt = new X509CertificateUtils();
            crt.checkCert(x509Certificate);
            if (CRLUtils.isRevoked(x509Certificate, UserPaths.CRL_DIR)) {
                throw new CertificateException("certificate revoked");
            }
        }
    }

    private void checkServerTrusted(X509Certificate[] x509Certificates) throws CertNotTrustedException {
        TrustManager[] trustManagers = loadTrustManagers();
        try {
            // Each trust manager must accept the chain, and the auth type passed is fixed rather
            // than taken from the handshake.
            for (TrustManager trustManager : trustManagers) {
                ((X509TrustManager) trustManager).checkServerTrusted(x509Certificates, "ECDHE_RSA");
            }
        } catch (CertificateException | RuntimeException e) {
            // A ClassCastException from a manager that is not X509 is a RuntimeException, so it
            // lands here too; the leaf certificate at index 0 is the one reported.
            throw new CertNotTrustedException(x509Certificates[0]);
        }
    }

    private KeyStore getTrustedKeystore() {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        KeyStore keyStore = KeyStoreManager.getKeyStore(UserPaths.AGENT_KEYSTORE_FILE, password.toCharArray());
        if (OSUtils.isWindowsOS()) {
            keyStore = KeyStoreManager.appendWindowsKeystore(keyStore);
        }
        return keyStore;
    }

    private TrustManager[] loadTrustManagers() {
        final TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(getTrustedKeystore());
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new AgentRuntimeException("Failed to load trust manager", e);
        }
        return trustManagerFactory.getTrustManagers();
    }

}
