/*
 * Mutable TLS settings read by HttpClientFactory: keystore path and password, used for both the
 * client key and trust, plus protocol, hostname checking, cipher suites and an optional verifier
 * and trust strategy. Password and cipher-suite arrays are cloned on the way in and out, so a
 * caller changing its array does not change the stored copy.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import java.util.Objects;

import javax.net.ssl.HostnameVerifier;

import org.apache.hc.core5.ssl.TrustStrategy;

/**
 * Store custom https configuration.
 *
 */
public class SSLConfig {
    /**
     * Used when no protocol is given or it is blank.
     */
    public static final String DEFAULT_SSL_PROTOCOL = "TLSv1.2";

    private String keystorePath;
    private char[] keystorePwd;
    private String protocol;
    private boolean verifyHostName;
    private String[] cipherSuites;
    private String keystoreSign;

    private HostnameVerifier hostnameVerifier;
    private TrustStrategy trustStrategy;

    /**
     * Gives TLSv1.2, no keystore and hostname verification switched off.
     */
    public SSLConfig() {
        this(DEFAULT_SSL_PROTOCOL);
    }

    /**
     * Hostname verification starts off, so the factory uses HttpClient's default verifier instead
     * of a custom one.
     */
    public SSLConfig(final String keystorePath, final char[] keystorePwd, final String sslVersion) {
        this(keystorePath, keystorePwd, sslVersion, false);
    }

    public SSLConfig(final String sslVersion) {
        this(null, null, sslVersion);
    }

    public SSLConfig(final String keystorePath, final char[] keystorePwd, final String protocol,
            final boolean verifyHostName) {
        super();
        this.keystorePath = keystorePath;
        // A null password stays null; otherwise a copy is kept.
        this.keystorePwd = Objects.nonNull(keystorePwd) ? keystorePwd.clone() : null;
        this.protocol = protocol;
        this.verifyHostName = verifyHostName;
    }

    public String getKeystorePath() {
        return keystorePath;
    }

    public void setKeystorePath(final String keystorePath) {
        this.keystorePath = keystorePath;
    }

    public char[] getKeystorePwd() {
        return keystorePwd.clone();
    }

    public void setKeystorePwd(final char[] keystorePwd) {
        this.keystorePwd = keystorePwd.clone();
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public boolean isVerifyHostName() {
        return verifyHostName;
    }

    public void setVerifyHostName(final boolean verifyHostName) {
        this.verifyHostName = verifyHostName;
    }

    /**
     * Returns an empty array rather than null when unset, so callers can test its length directly.
     */
    public String[] getCipherSuites() {
        return Objects.nonNull(cipherSuites) ? cipherSuites.clone() : new String[0];
    }

    public void setCipherSuites(final String[] cipherSuites) {
        this.cipherSuites = cipherSuites.clone();
    }

    public String getKeystoreSign() {
        return keystoreSign;
    }

    public void setKeystoreSign(final String keystoreSign) {
        this.keystoreSign = keystoreSign;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public void setHostnameVerifier(final HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public TrustStrategy getTrustStrategy() {
        return trustStrategy;
    }

    public void setTrustStrategy(final TrustStrategy trustStrategy) {
        this.trustStrategy = trustStrategy;
    }
}
