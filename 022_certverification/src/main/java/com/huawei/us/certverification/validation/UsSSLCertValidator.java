/*
 * Validates a peer's X.509 certificate chain against the issuer certificates collected from the
 * given trust managers. checkPeerCerts first calls buildPeerCertChain, which orders the peer's
 * certificates from the end certificate upward and drops any self-signed one the peer sent.
 * buildFullCertChain then extends that stack with trusted certificates, matched by name, until it
 * reaches a self-signed root. checkFullValidCert pops the stack from the root downward and checks
 * each certificate's dates, names, key identifiers, signature and CA status. trustedCerts is
 * filled once in the constructor; the error handler is created there by reflection and used only
 * by handleError.
 */
package com.huawei.us.certverification.validation;

import com.huawei.us.common.resource.SystemConfigUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书校验类
 *
 */
public class UsSSLCertValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsSSLCertValidator.class);

    /**
     * 定义授权密钥标识
     */
    private static final String AUTHORITY_KEY_IDENTIFIER_OID = "2.5.29.35";
    /**
     * 定义主题密钥标识
     */
    private static final String SUBJECT_KEY_IDENTIFIER_OID = "2.5.29.14";

    /**
     * 信任证书
     */
    private List<X509Certificate> trustedCerts = new ArrayList<>();

    /**
     * 证书校验失败记录
     */
    private ICertVerificationErrLogger iCertVerificationErrLogger;

    /**
     * UsSSLCertValidator construct
     *
     * @param trustManagers TrustManager
     */
    private UsSSLCertValidator(TrustManager[] trustManagers) {
        try {
            // The handler class name comes from configuration, with a default. If the class cannot
            // be loaded or instantiated, the field stays null and handleError does nothing.
            Class<?> clazz = Class.forName(SystemConfigUtil.getStringValueByName("us.cert.validation.error.handler.class",
                "com.huawei.us.certverification.DefaultCertVeriErrLogger"));
            this.iCertVerificationErrLogger = (ICertVerificationErrLogger) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            LOGGER.warn("cannot create ICertValidatorErrorLogger, skip");
        }

        // Only X509TrustManager instances add certificates. A null or empty issuer array is
        // skipped, and other trust manager types are ignored.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                X509Certificate[] acceptedIssuers = ((X509TrustManager) trustManager).getAcceptedIssuers();
                if (!ArrayUtils.isEmpty(acceptedIssuers)) {
                    trustedCerts.addAll(Arrays.asList(acceptedIssuers));
                }
            }
        }
    }

    /**
     * UsSSLCertValidator getInstance
     *
     * @param trustManagers TrustManager
     * @return verifyMgr UsSSLCertValidator
     */
    public static UsSSLCertValidator getInstance(TrustManager[] trustManagers) {
        // Each call builds a new instance, so the handler and the trusted list are loaded again
        // every time.
        return new UsSSLCertValidator(trustManagers);
    }

    X509Certificate[] getTrustedCerts() {
        // Returns a new array, so changing it does not change trustedCerts.
        return trustedCerts.toArray(new X509Certificate[0]);
    }

    /**
     * check peer certificate
     *
     * @param chain cert chain
     * @param isClient client or not
     * @throws CertificateException certificate exception
     */
    void checkPeerCerts(X509Certificate[] chain, boolean isClient) throws CertificateException {
        // A null chain is rejected here. An empty chain is rejected later in buildPeerCertChain,
        // because no end certificate can be taken from it.
        if (chain == null) {
            throw new CertificateException("null certificate from peer");
        }
        // The stack holds the end certificate at the bottom and the root at the top.
        Stack<X509Certificate> fullValidCertChain = buildFullCertChain(chain, isClient);
        checkFullValidCert(fullValidCertChain);
    }

    /**
     * check full valid certificate chain
     *
     * @param fullCertChain 完整证书链
     * @throws CertificateException 证书异常
     */
    private void checkFullValidCert(Stack<X509Certificate> fullCertChain) throws CertificateException {
        // The stack cannot be empty here, because buildFullCertChain throws on an empty one. Its
        // top element must be the self-signed root.
        X509Certificate rootCaCertificate = fullCertChain.pop();
        if (!isSelfSignedCert(rootCaCertificate)) {
            throw new CertificateException("root certificate is not a self-signed certificate");
        }
        rootCaCertificate.checkValidity();
        X509Certificate highCert = rootCaCertificate;
        // Walks down one level at a time, checking each certificate against the one just above it.
        // For the stack [leaf, inter, root], the root is checked alone, then inter against the
        // root, then the leaf against inter.
        while (!fullCertChain.isEmpty()) {
            X509Certificate lowCert = fullCertChain.pop();
            lowCert.checkValidity();
            if (!validateCertificateRelation(lowCert, highCert)) {
                throw new CertificateException("verify peer certificate chain fail, peer certificate is not valid");
            }
            highCert = lowCert;
        }
        LOGGER.debug("checkFullValidCert OK...");
    }

    /**
     * 最终的目的会构建出完整的证书链(末端证书 to 根证书)
     *
     * @param chain    末端证书
     * @param isClient 是否客户端，客户端为true，服务端为false
     * @return 完整证书链
     * @throws CertificateException 证书异常
     */
    private Stack<X509Certificate> buildFullCertChain(X509Certificate[] chain, boolean isClient) throws CertificateException {
        // The returned stack has no self-signed certificate in it, so at least one trusted
        // certificate must be added above it.
        Stack<X509Certificate> fullCertChain = buildPeerCertChain(chain, isClient);
        if (fullCertChain.isEmpty()) {
            throw new CertificateException("peer valid certificate chain is null");
        }

        // 校验证书链，找到顶层自签名证书
        X509Certificate curCertificate = fullCertChain.lastElement();
        boolean validFlag = true;
        // Each round looks for a trusted certificate, other than the current one, whose subject
        // equals the current issuer, and pushes the first match. The loop stops when it reaches a
        // self-signed certificate, or when a round finds no match and validFlag stays false. Only
        // names are compared here; signatures and key identifiers are checked later in
        // checkFullValidCert.
        while (validFlag && !isSelfSignedCert(curCertificate)) {
            validFlag = false;
            for (X509Certificate highLevelTrustedCert : this.trustedCerts) {
                if (!curCertificate.equals(highLevelTrustedCert)) {
                    if (curCertificate.getIssuerX500Principal().equals(highLevelTrustedCert.getSubjectX500Principal())) {
                        validFlag = true;
                        curCertificate = highLevelTrustedCert;
                        fullCertChain.push(curCertificate);
                        break;
                    }
                }
            }
        }
        if (validFlag) {
            LOGGER.debug("buildFullCertChain OK...");
            return fullCertChain;
        }
        throw new CertificateException("verify peer certificate chain failed, peer certificate is not valid");
    }

    /**
     * 对给定的证书链(每个证书不一样，但论必出自同一个根)，做一下整理，使其成为一个有序堆栈，堆底为末端证书，堆顶（除根证书）为中间层证书
     *
     * @param chain    待整理的证书链
     * @param isClient 是否客户端，客户端为true，服务端为false
     * @return 完整证书链
     * @throws CertificateException 证书异常
     */
    private Stack<X509Certificate> buildPeerCertChain(X509Certificate[] chain, boolean isClient) throws CertificateException {
        X509Certificate curCert = null;

        // 1、传入的证书链里，第一张即末端证书（握手所用密钥的证书），其密钥用法有效时丢入到堆中
        if (chain.length > 0 && isEndCertKeyUsageValid(chain[0], isClient)) {
            curCert = chain[0];
        }

        if (curCert == null) {
            throw new CertificateException("cannot find available certificate from peer");
        }

        Stack<X509Certificate> sortedCertChain = new Stack<>();
        sortedCertChain.push(curCert);

        // 2、因为证书链是同一个根证书颁发的，那么构建传入的证书有数量限制，就是最大等于传入证书链的长度
        // 所以，此处一个循环，每一次找一个证书，尝试组合，只有当数量等于传入证书链的数量时，才会跳出循环
        while (sortedCertChain.size() < chain.length) {
            boolean validFlag = false;
            X509Certificate lowLevelCert = curCert;
            for (X509Certificate highLevelCert : chain) {
                if (lowLevelCert.equals(highLevelCert)) {
                    continue;
                }

                // 检则中间证书的主题与末端证书的颁发者是否相同
                if (lowLevelCert.getIssuerX500Principal().equals(highLevelCert.getSubjectX500Principal())) {
                    validFlag = true;
                    // A self-signed issuer ends the search without being pushed, so the peer's
                    // root is never used and the root must come from trustedCerts. For the chain
                    // [leaf, inter, root], leaf and inter are pushed, then root is found and
                    // [leaf, inter] is returned.
                    if (isSelfSignedCert(highLevelCert)) {
                        // 如果找到了一个自签名证书，那么就返回，即出现一个自签名证书时，只要构建出了一建有序堆栈即退出
                        LOGGER.warn("certificate chain contains a self-signed certificate, chain size : {}, sortedCertChain size : {}",
                            chain.length, sortedCertChain.size());
                        return sortedCertChain;
                    } else {
                        curCert = highLevelCert;
                        break;
                    }
                }
            }
            // No certificate in chain issued the current one, so the chain cannot be continued.
            if (!validFlag) {
                throw new CertificateException("peer's certificate chain is not unique");
            } else {
                sortedCertChain.push(curCert);
            }
        }

        // curCert is only ever replaced by a certificate that is not self-signed. This branch is
        // reached only for a single-certificate chain whose end certificate is self-signed.
        // Removing it empties the stack, and buildFullCertChain then rejects the chain.
        if (isSelfSignedCert(curCert)) {
            LOGGER.warn("peer's certificate chain contains a self-signed certificate, remove it");
            sortedCertChain.remove(curCert);
        }

        LOGGER.debug("buildPeerCertChain OK...");
        return sortedCertChain;
    }

    /**
     * 校验证书关系
     *
     * @param lowLevelCertificate  low certificate
     * @param highLevelCertificate high certificate
     * @return ture or false
     * @throws CertificateException exception
     */
    private boolean validateCertificateRelation(X509Certificate lowLevelCertificate, X509Certificate highLevelCertificate) throws CertificateException {
        // Most failures return false, and checkFullValidCert turns false into an exception. The
        // one exception is validateAkiSki, which throws when an identifier extension is missing.
        if (lowLevelCertificate == null || highLevelCertificate == null) {
            return false;
        }

        // The cheap name comparison runs first, before any identifier parsing or signature
        // verification.
        if (lowLevelCertificate.getIssuerX500Principal() == null
            || !lowLevelCertificate.getIssuerX500Principal().equals(highLevelCertificate.getSubjectX500Principal())) {
            // 验证 两个证书的关系，因为要校验的lowLevelCertificate，请确保lowLevelCertificate的提供者与highLevelCertificate的主题是想通的
            return false;
        }

        // 校验证书内的公钥信息
        if (!validateAkiSki(lowLevelCertificate, highLevelCertificate)) {
            return false;
        }

        // 验证subjectCert中公钥是否和数字签名一致
        try {
            // The lower certificate's signature must verify with the upper certificate's public
            // key. Every listed failure becomes false.
            lowLevelCertificate.verify(highLevelCertificate.getPublicKey());
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | SignatureException | NoSuchProviderException e) {
            return false;
        }
        return isCaCert(highLevelCertificate);// 验证颁发者证书是否为ca证书
    }

    /**
     * 校验证书内的公钥信息
     * 下级证书的 AuthorityKeyIdentifier 须与上级证书的 SubjectKeyIdentifier 一致，任一缺失则抛出异常；
     *
     * @param lowLevelCertificate  low certificate
     * @param highLevelCertificate high certificate
     * @return boolean
     * @throws CertificateException certificate exception
     */
    private boolean validateAkiSki(X509Certificate lowLevelCertificate, X509Certificate highLevelCertificate) throws CertificateException {
        // 拿出两个证书先应的extension value
        byte[] akiRawData = lowLevelCertificate.getExtensionValue(AUTHORITY_KEY_IDENTIFIER_OID);
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING. Each value is
        // therefore unwrapped twice: once for the octets, then parsed as the identifier structure.
        byte[] skiRawData = highLevelCertificate.getExtensionValue(SUBJECT_KEY_IDENTIFIER_OID);
        if (akiRawData == null || skiRawData == null) {
            throw new CertificateException("authority key identifier or subject key identifier not set in certificate");
        }
        // 拿value，再拿octets
        byte[] akiOctets = DEROctetString.getInstance(akiRawData).getOctets();
        // If the authority key identifier has no key identifier field, akiFormattedData is null.
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(akiOctets);
        byte[] akiFormattedData = authorityKeyIdentifier.getKeyIdentifier();

        byte[] skiOctets = DEROctetString.getInstance(skiRawData).getOctets();
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(skiOctets);
        byte[] skiFormattedData = subjectKeyIdentifier.getKeyIdentifier();
        // 然后，匹配最终的值
        return Arrays.equals(akiFormattedData, skiFormattedData);
    }

    /**
     * 验证颁发者证书是否为ca证书
     *
     * @param certificate certificate
     * @return true or false
     */
    public boolean isCaCert(X509Certificate certificate) {
        // getBasicConstraints returns -1 for a certificate that is not a CA. Any value of 0 or
        // more, which is the path length limit, passes this check.
        if (certificate.getBasicConstraints() < 0) {
            return false;
        }
        boolean[] keyUsageInfo = certificate.getKeyUsage();
        if (keyUsageInfo == null) {
            // A certificate with no key usage extension is accepted as a CA. If it has one, bit 5
            // (keyCertSign) must be set.
            return true;
        }
        return keyUsageInfo.length >= 6 && certificate.getKeyUsage()[5];
    }

    /**
     * 验证根证书是否自签名证书
     *
     * @param certificate x509 certificate
     * @return ture or false
     */
    public boolean isSelfSignedCert(X509Certificate certificate) {
        // Matching subject and issuer names are not enough. The certificate must also verify with
        // its own public key, and any exception counts as not self-signed.
        if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 验证末端证书密钥相关功能
     *
     * @param certificate 末端证书
     * @param isClient    client or server
     * @return ture or false
     */
    private boolean isEndCertKeyUsageValid(X509Certificate certificate, boolean isClient) {
        // 分别对应 keyUsage 的各项bit位: digitalSignature(0)、nonRepudiation(1)、keyEncipherment(2)、dataEncipherment(3)、keyAgreement(4)、keyCertSign(5)、cRLSign(6)、encipherOnly(7)、decipherOnly(8)。
        boolean[] keyUsageInfo = certificate.getKeyUsage();
        // An end certificate with no key usage extension is accepted.
        if (keyUsageInfo == null) {
            return true;
        }

        String algorithm = certificate.getPublicKey().getAlgorithm();
        // An algorithm not named below is accepted. For example, an RSA certificate with only
        // keyEncipherment (bit 2) passes when isClient is false and fails when it is true.
        switch (algorithm) {
            case "RSA":
                // 数字签名，服务端也可为密钥传送
                return getBit(keyUsageInfo, 0) || (!isClient && getBit(keyUsageInfo, 2));
            case "DSA":
                // 数字签名
                return getBit(keyUsageInfo, 0);
            case "DH":
                // 密钥协商
                return getBit(keyUsageInfo, 4);
            case "EC":
                // 须有数字签名，服务端还须有密钥协商
                if (!getBit(keyUsageInfo, 0)) {
                    return false;
                }
                // With digitalSignature set, isClient true is enough. Otherwise keyAgreement (bit
                // 4) is also needed.
                return isClient || getBit(keyUsageInfo, 4);
            default:
                return true;
        }
    }

    private boolean getBit(boolean[] keyUsage, int index) {
        // getKeyUsage can return an array shorter than nine entries, so an index past its end
        // counts as an unset bit.
        return index < keyUsage.length && keyUsage[index];
    }

    /**
     * write the handle error message.
     *
     * @param message the handle error message
     */
    public void handleError(String message) {
        // When the handler could not be created, the message is dropped without any log entry.
        if (null != iCertVerificationErrLogger) {
            iCertVerificationErrLogger.writeError(new UsCertVeriErrorInfo(message));
        }
    }
}
