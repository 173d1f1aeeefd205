/*
 * Implements the Crt checks for single certificates, for every certificate in a PEM, CER or CRT
 * file or a JKS keystore, and for certificate chains. The single and bulk checks run the same
 * three tests in order: signature algorithm, public key size, and the validity dates at the
 * current time. Each test returns a message of nonzero length when it fails. checkCert throws
 * CrtException on the first failure, while checkAllCert records one result per subject name in a
 * map and turns other exceptions into an ErrorCert entry. Chain checks are handed to a new
 * SSLCertValidator built from caller-given trust managers or from those of TrustManagerUtils.
 */
package com.huawei.mateinfo.sdk.security.crt.impl;

import com.huawei.mateinfo.sdk.crypto.exception.CrtException;
import com.huawei.mateinfo.sdk.security.crt.Crt;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManagerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The type X509 certificateUtils.
 */
public class X509CertificateUtils implements Crt {
    /**
     * The Cert Valid Success.
     */
    private static final String CERT_VALID_SUCCESS = "";

    /**
     * The constant PEM.
     */
    private static final String PEM_SUFFIX = "pem";

    /**
     * The constant CER.
     */
    private static final String CER_SUFFIX = "cer";

    /**
     * The constant CRT.
     */
    private static final String CRT_SUFFIX = "crt";

    /**
     * The constant ecc key size 192 bits.
     */
    private static final String ECC_KEY_SIZE_192_BITS = "192 bits";

    /**
     * The constant ecc key size 239 bits.
     */
    private static final String ECC_KEY_SIZE_239_BITS = "239 bits";

    /**
     * Checks cert file.
     *
     * @param cert cert file.
     * @throws CrtException CrtException.
     */
    @Override
    public void checkCert(File cert) throws CrtException {
        if (null == cert) {
            throw new CrtException("file is null!");
        }
        // The stream is closed by try-with-resources. generateCertificate reads only the first
        // certificate in the file, so only that one is checked. Read and parse errors become a
        // CrtException with a fixed message, and the cause is not attached.
        try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(cert);) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(is);
            checkCert(x509Cert);
        } catch (IOException | CertificateException e) {
            throw new CrtException("Read certificate file error!");
        }
    }

    /**
     * Checks cert.
     *
     * @param x509Cert x509Certificate.
     * @throws CrtException CrtException.
     */
    @Override
    public void checkCert(X509Certificate x509Cert) {
        // The tests stop at the first failure and throw its message, so later tests do not run for
        // that certificate.
        String strSigAlgErrInfo = X509CertificateUtils.checkSigAlgValidity(x509Cert.getSigAlgName());
        if (strSigAlgErrInfo.length() > 0) {
            throw new CrtException(strSigAlgErrInfo);
        }

        String strKeySizeErrInfo = X509CertificateUtils.checkKeySizeValidity(x509Cert.getPublicKey());
        if (strKeySizeErrInfo.length() > 0) {
            throw new CrtException(strKeySizeErrInfo);
        }

        String strertDateValidityErrInfo = X509CertificateUtils.checkCertDateValidity(x509Cert);
        if (strertDateValidityErrInfo.length() > 0) {
            throw new CrtException(strertDateValidityErrInfo);
        }
    }

    /**
     * Check All cert map.
     *
     * @param certFile不校验信任根，cert file.
     * @return the map.
     * @throws CrtException CrtException.
     */
    @Override
    public Map<String, String> checkAllCert(File certFile) throws CrtException {
        if (null == certFile) {
            throw new CrtException("certificate file is null!");
        }
        // Keys are "Subject:" plus the subject name, so two certificates with the same subject
        // share one entry and the later result wins. The map may also hold Invalid or ErrorCert
        // keys.
        Map<String, String> certlistMap = new HashMap<>(3);
        // Without a dot, lastIndexOf gives -1 and the whole name becomes the type. For example
        // "ca.PEM" gives "pem" and "ca" gives "ca", which is unsupported.
        int index = certFile.getName().lastIndexOf(".");
        String fileType = certFile.getName().substring(index + 1).toLowerCase(Locale.ROOT);

        try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(certFile)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            //  pem类型的证书
            if (X509CertificateUtils.PEM_SUFFIX.equalsIgnoreCase(fileType)) {
                BufferedInputStream bis = new BufferedInputStream(is);
                // Parses certificates one after another while the buffered stream still reports
                // bytes; for example, a file with two concatenated PEM blocks yields two map
                // entries.
                while (bis.available() > 0) {
                    X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(bis);
                    X509CertificateUtils.checkX509CertValid(x509Cert, certlistMap);
                }
            } else if (X509CertificateUtils.CER_SUFFIX.equalsIgnoreCase(fileType) ||
                    X509CertificateUtils.CRT_SUFFIX.equalsIgnoreCase(fileType)) {
                // cer 或者crt类型的证书
                for (Certificate cCert : cf.generateCertificates(is)) {
                    X509Certificate x509Cert = (X509Certificate) cCert;
                    X509CertificateUtils.checkX509CertValid(x509Cert, certlistMap);
                }
            } else {
                certlistMap.put("Invalid", "The type isnot supported:" + fileType);
            }
        } catch (Exception e) {
            certlistMap.put("ErrorCert", e.getMessage());
        }
        return certlistMap;
    }

    /**
     * Check All cert map.不校验信任根
     *
     * @param keyStoreFile key store file.
     * @param pd 密码
     * @return the map.
     * @throws CrtException CrtException.
     */
    @Override
    public Map<String, String> checkAllCert(File keyStoreFile, char[] pd) throws CrtException {
        if (null == keyStoreFile) {
            throw new CrtException("certificate file is null!");
        }
        if (null == pd) {
            throw new CrtException("pwd is null!");
        }

        Map<String, String> certlistMap = new HashMap<>(3);
        try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            String alg = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(alg);
            // The keystore is loaded with the given password; a wrong password or a bad format
            // ends in an ErrorCert entry instead of a thrown CrtException.
            keyStore.load(is, pd);
            factory.init(keyStore);
            TrustManager[] tms = factory.getTrustManagers();
            // If the factory yields no trust managers, an empty map is returned and no certificate
            // is checked.
            if (null == tms || 0 == tms.length) {
                return certlistMap;
            }
            Enumeration< String > enumAls = keyStore.aliases();
            X509Certificate x509Cert;
            // Every alias in the keystore is visited, and the certificate stored under it goes
            // through the same three tests as file entries.
            while (enumAls.hasMoreElements()) {
                String keyAlias = enumAls.nextElement();
                x509Cert = (X509Certificate) keyStore.getCertificate(keyAlias);
                X509CertificateUtils.checkX509CertValid(x509Cert, certlistMap);
            }
        } catch (Exception e) {
            certlistMap.put("ErrorCert", e.getMessage());
        }
        return certlistMap;
    }

    @Override
    public void checkCertChain(X509Certificate[] chain, TrustManager[] trustManagers, Boolean isClient)
            throws CertificateException {
        // A new validator is built each call from the caller's trust managers. isClient is unboxed
        // to boolean when it is passed on, so a null value throws NullPointerException.
        SSLCertValidator sslCertValidator = SSLCertValidator.getInstance(trustManagers);
        sslCertValidator.checkPeerCerts(chain, isClient);
    }

    @Override
    public void checkCertChain(X509Certificate[] chain, Boolean isClient) throws CertificateException {
        // The trust anchors come from TrustManagerUtils, and the set is copied into an array for
        // the validator.
        Set<X509TrustManager> trustManagers = TrustManagerUtils.getTrustManager();
        SSLCertValidator sslCertValidator = SSLCertValidator.getInstance(trustManagers.toArray(new X509TrustManager[]{}));
        sslCertValidator.checkPeerCerts(chain, isClient);
    }

    private static void checkX509CertValid(X509Certificate x509Cert, Map<String, String> certMap) {
        // Holds the success constant unless a test throws, in which case the exception message
        // replaces it. A failing test stores its own message and returns early, so each
        // certificate ends up with a single entry.
        String checkResultInfo = CERT_VALID_SUCCESS;
        String certName = "Subject:" + x509Cert.getSubjectDN().getName();
        try {
            String strSigAlgErrInfo = X509CertificateUtils.checkSigAlgValidity(x509Cert.getSigAlgName());
            if (strSigAlgErrInfo.length() > 0) {
                certMap.put(certName, strSigAlgErrInfo);
                return;
            }

            String strKeySizeErrInfo = X509CertificateUtils.checkKeySizeValidity(x509Cert.getPublicKey());
            if (strKeySizeErrInfo.length() > 0) {
                certMap.put(certName, strKeySizeErrInfo);
                return;
            }

            String strertDateValidityErrInfo = X509CertificateUtils.checkCertDateValidity(x509Cert);
            if (strertDateValidityErrInfo.length() > 0) {
                certMap.put(certName, strertDateValidityErrInfo);
                return;
            }
        } catch (Exception e) {
            checkResultInfo = e.getMessage();
        }
        certMap.put(certName, checkResultInfo);
    }

    /**
     * check sign alg validity
     *
     * @param sigAlgName sigAlg Name
     * @return error info, if success, return ""
     */
    private static String checkSigAlgValidity(String sigAlgName) {
        String strSigalgValidity = "";
        // 1.签名算法
        // sha1，md5算法校验
        if (null == sigAlgName || sigAlgName.isEmpty()) {
            // An algorithm name containing sha1 or md5 in any case is rejected; for example
            // "SHA1withRSA" fails and "SHA256withRSA" passes.
            strSigalgValidity = "The signature algrithm is null!";
        } else if (sigAlgName.toLowerCase(Locale.ROOT).contains("sha1")
                || sigAlgName.toLowerCase(Locale.ROOT).contains("md5")) {
            strSigalgValidity = "The signature algrithm is :[SHA1] or [MD5], is not security!";
        }
        return strSigalgValidity;
    }

    /**
     * check Key Size Validity
     *
     * @param key public key
     * @return error info, if success, return ""
     */
    private static String checkKeySizeValidity(PublicKey key) {
        // Only RSA and EC keys have size checks, and keys of other algorithms pass. A
        // CertificateException from either check becomes the returned message.
        String alg = key.getAlgorithm();
        try {
            if ("RSA".equalsIgnoreCase(alg)) {
                checkRsaKeySizeValidity(key);
            } else if ("EC".equalsIgnoreCase(alg)) {
                checkEccKeySizeValidity(key);
            }
            return "";
        } catch (CertificateException e) {
            return e.getMessage();
        }
    }

    /**
     * check Key Size Validity
     *
     * @param key public key
     * @throws CertificateException error info.
     */
    private static void checkEccKeySizeValidity(PublicKey key) throws CertificateException {
        // Small curves are detected by searching the key's toString text for the size markers, so
        // the result depends on how the key provider formats that text.
        String keyString = key.toString();
        if (keyString.contains(X509CertificateUtils.ECC_KEY_SIZE_192_BITS)
                || keyString.contains(X509CertificateUtils.ECC_KEY_SIZE_239_BITS)) {
            throw new CertificateException("RSA algrithm key size must be greater than :[256]");
        }
    }

    /**
     * check Key Size Validity
     *
     * @param key public key
     * @throws CertificateException error info.
     */
    private static void checkRsaKeySizeValidity(PublicKey key) throws CertificateException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(key.getAlgorithm());
            RSAPublicKeySpec rsaKeySpec = keyFactory.getKeySpec(key, RSAPublicKeySpec.class);
            // The binary string of a positive modulus has one character per bit, so its length is
            // the key size. Example: a 2048-bit modulus gives 2048 and passes, while 1024 fails.
            int keySize = rsaKeySpec.getModulus().toString(2).length();
            if (keySize < 2048) {
                throw new CertificateException("RSA algrithm key size must be greater than :[2048]");
            }
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            // Lookup and key-spec failures are wrapped, so callers only need to handle
            // CertificateException.
            throw new CertificateException(e);
        }
    }

    /**
     * check Cert Date Validity
     *
     * @param x509Cert x509 certificate
     * @return error info, if success, return ""
     */
    private static String checkCertDateValidity(X509Certificate x509Cert) {
        String strertDateValidity = "";
        // The failure message with both dates is built first and cleared only when checkValidity
        // passes for the current time. For example, a certificate that expired yesterday keeps the
        // message. Dates are formatted in the default time zone.
        SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String certExpirationDate = "Certificate is not valid, the expiration date:";
        strertDateValidity = certExpirationDate + "from " + strFormat.format(x509Cert.getNotBefore())
                + " to " + strFormat.format(x509Cert.getNotAfter());
        try {
            x509Cert.checkValidity(new Date());
            strertDateValidity = "";
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
        }
        return strertDateValidity;
    }
}
