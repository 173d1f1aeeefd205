package com.huawei.mateinfo.sdk.security.crt;

import com.huawei.mateinfo.sdk.crypto.exception.CrtException;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.TrustManager;

/**
 * Certificate policy checks: weak signature algorithm (SHA-1, MD5), short key (RSA under 2048
 * bits, small EC curves), validity dates, for single certificates, whole certificate files and
 * keystores, and certificate chains against trust managers.
 */
public interface Crt {
    /**
     * Checks the first certificate of a file.
     *
     * @param cert certificate file
     * @throws CrtException when it cannot be read or breaks a rule
     */
    void checkCert(File cert) throws CrtException;

    /**
     * Checks one certificate.
     *
     * @param x509Cert certificate
     * @throws CrtException when it breaks a rule
     */
    void checkCert(X509Certificate x509Cert) throws CrtException;

    /**
     * Checks every certificate of a pem, cer or crt file (the trust root is not checked).
     *
     * @param certFile certificate file
     * @return subject to error message; an empty message means the certificate passed
     * @throws CrtException when the file is null
     */
    Map<String, String> checkAllCert(File certFile) throws CrtException;

    /**
     * Checks every certificate of a JKS keystore (the trust root is not checked).
     *
     * @param keyStoreFile keystore file
     * @param pd keystore password
     * @return subject to error message; an empty message means the certificate passed
     * @throws CrtException when the file or password is null
     */
    Map<String, String> checkAllCert(File keyStoreFile, char[] pd) throws CrtException;

    /**
     * Checks a peer certificate chain up to a root trusted by the given trust managers.
     *
     * @param chain peer chain
     * @param trustManagers trust managers giving the trusted roots
     * @param isClient whether the peer is a client
     * @throws CertificateException when the chain is not valid
     */
    void checkCertChain(X509Certificate[] chain, TrustManager[] trustManagers, Boolean isClient)
            throws CertificateException;

    /**
     * Checks a peer certificate chain up to a root of the JRE or MateInfo trust stores.
     *
     * @param chain peer chain
     * @param isClient whether the peer is a client
     * @throws CertificateException when the chain is not valid
     */
    void checkCertChain(X509Certificate[] chain, Boolean isClient) throws CertificateException;
}
