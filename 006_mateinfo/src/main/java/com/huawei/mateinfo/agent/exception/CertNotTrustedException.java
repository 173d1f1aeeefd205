/*
 * Unchecked exception with the fixed message "Cert not trust" that carries an X509 certificate, so
 * whoever catches it can read that certificate back through the getter.
 */
package com.huawei.mateinfo.agent.exception;

import java.security.cert.X509Certificate;

public class CertNotTrustedException extends RuntimeException {

    private static final long serialVersionUID = -7408621413582533912L;

    private X509Certificate x509Certificate;

    public CertNotTrustedException(X509Certificate x509Certificate) {
        super("Cert not trust");
        this.x509Certificate = x509Certificate;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }
}
