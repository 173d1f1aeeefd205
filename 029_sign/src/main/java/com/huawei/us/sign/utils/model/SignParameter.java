/*
 * Holds the certificate, private key, signature algorithm name and extend string that a signing
 * call needs. The fields are set only by the constructors and are read through getters.
 */
package com.huawei.us.sign.utils.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignParameter {
    private X509Certificate x509Certificate;

    private PrivateKey privateKey;

    private String sigAlg = "SHA256withRSA";

    private String extendPara;

    public SignParameter(X509Certificate x509Certificate, PrivateKey privateKey) {
        this(x509Certificate, privateKey, "");
    }

    public SignParameter(X509Certificate x509Certificate, PrivateKey privateKey, String extendPara) {
        this(x509Certificate, privateKey, "SHA256withRSA", extendPara);
    }

    /**
     * Both shorter constructors delegate here. They default the algorithm to SHA256withRSA and,
     * when no extend argument is given, the extend string to empty.
     */
    public SignParameter(X509Certificate x509Certificate, PrivateKey privateKey, String sigAlg, String extendPara) {
        this.x509Certificate = x509Certificate;
        this.privateKey = privateKey;
        this.sigAlg = sigAlg;
        this.extendPara = extendPara;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public String getSigAlg() {
        return sigAlg;
    }

    public String getExtendPara() {
        return extendPara;
    }
}
