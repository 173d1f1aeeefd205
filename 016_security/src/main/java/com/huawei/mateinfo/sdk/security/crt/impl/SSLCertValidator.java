/*
 * Checks a peer's X.509 certificate chain against the issuer certificates held by the
 * X509TrustManagers given at construction. checkPeerCerts first picks the first chain entry whose
 * key usage suits the peer role. It then orders the peer's certificates upward by issuer name on a
 * stack. Next it keeps pushing trusted certificates whose subject matches the top's issuer until a
 * self-signed one is on top. The finished stack is popped from the root downward, and each
 * adjacent pair is checked for dates, name link, key identifiers, signature and CA status. The
 * trusted list is filled once in the constructor and is only read afterwards.
 */
package com.huawei.mateinfo.sdk.security.crt.impl;

import com.huawei.us.certverification.validation.ICertVerificationErrLogger;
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
 * Ssl cert validator.
 */
public class SSLCertValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(SSLCertValidator.class);

    private static final String AUTHORITY_KEY_IDENTIFIER_OID = "2.5.29.35";

    private static final String SUBJECT_KEY_IDENTIFIER_OID = "2.5.29.14";

    /**
     * Created by reflection from a class name in system configuration; it stays null if that class
     * cannot be loaded or instantiated, and no method here reads it.
     */
    private ICertVerificationErrLogger iCertVerificationErrLogger;

    /**
     * Holds the issuers of every X509TrustManager passed in, in array order, with duplicates kept;
     * buildFullCertChain searches it in this order and takes the first match.
     */
    private List<X509Certificate> trustedCerts = new ArrayList<>();

    private SSLCertValidator(TrustManager[] trustManagers) {
        try {
            // Falls back to the default class name when the configuration key is absent; a load or
            // instantiation failure is only logged, so construction still goes on.
            Class<?> clazz = Class.forName(SystemConfigUtil.getStringValueByName("us.cert.validation.error.handler.class",
                    "com.huawei.us.certverification.DefaultCertVeriErrLogger"));
            iCertVerificationErrLogger = (ICertVerificationErrLogger) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) { // NOSONAR
            LOGGER.warn("cannot create ICertValidatorErrorLogger, skip");
        }
        // Trust managers that are not X509TrustManager are skipped, and managers with null or
        // empty issuer lists add nothing.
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
     * Get instance.
     *
     * @param trustManagers trust managers.
     * @return SSLCertValidator instance.
     */
    public static SSLCertValidator getInstance(TrustManager[] trustManagers) {
        // Each call builds a fresh validator that reads the trust managers' issuers again, so a
        // change in those managers is seen only by instances built later.
        return new SSLCertValidator(trustManagers);
    }

    /**
     * Gives callers a new array, so they cannot change the trusted list through it.
     */
    X509Certificate[] getTrustedCerts() {
        return trustedCerts.toArray(new X509Certificate[0]);
    }

    /**
     * verify peer cert.
     *
     * @param chain certification chain.
     * @param isClient cert is client.
     * @throws CertificateException certName :The certificate file can't be checked.
     */
    public void checkPeerCerts(X509Certificate[] chain, boolean isClient) throws CertificateException {
        if (chain == null) {
            throw new CertificateException("null certificate from peer");
        }
        // On return the chosen end certificate is at the bottom of the stack and a self-signed
        // certificate is on top.
        Stack<X509Certificate> fullValidCertChain = buildFullCertChain(chain, isClient);
        checkFullValidCert(fullValidCertChain);
    }


    private void checkFullValidCert(Stack<X509Certificate> fullCertChain)
        throws CertificateException {
        // The stack cannot be empty here because buildFullCertChain throws on an empty chain. The
        // root's self-signature is checked again, and its dates are checked even though it comes
        // from the trusted list.
        X509Certificate rootCaCertificate = fullCertChain.pop();
        if (!isSelfSignedCert(rootCaCertificate)) {
            throw new CertificateException("root certificate is not a self-signed certificate");
        }

        rootCaCertificate.checkValidity();

        // current certificate's high level cert, init to rootCaCertificate
        X509Certificate highCert = rootCaCertificate;
        // Walks downward, so each popped certificate must be issued by the one popped just before
        // it. Example: the stack [leaf, intermediate, root] pops root, then checks intermediate
        // against root, then leaf against intermediate.
        while (!fullCertChain.isEmpty()) {
            // get low level certificate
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
     * Build full cert chain.
     *
     * @param chain certification chain.
     * @return full cert chain. (self-signed at top)
     * @throws CertificateException certName :The certificate file can't be built.
     */
    private Stack<X509Certificate> buildFullCertChain(X509Certificate[] chain, boolean isClient)
            throws CertificateException {
        // This can be empty when the selected peer certificate is itself self-signed and was
        // removed, for example a peer that sends one self-signed certificate.
        Stack<X509Certificate> fullCertChain = buildPeerCertChain(chain, isClient);
        if (fullCertChain.isEmpty()) {
            throw new CertificateException("peer valid certificate chain is null");
        }

        // lastElement is the top of the stack, which is the highest peer certificate kept.
        X509Certificate curCertificate = fullCertChain.lastElement();
        boolean validFlag = true;
        // Each round looks for a trusted certificate whose subject equals the top's issuer and
        // pushes the first match. The loop ends when the top is self-signed or a round finds
        // nothing. Matching uses names only; signatures are checked later in checkFullValidCert.
        while (validFlag && !isSelfSignedCert(curCertificate)) {
            validFlag = false;
            for (X509Certificate highLevelTrustedCert : trustedCerts) {
                // Skips the identical certificate, so a trusted certificate is never picked as its
                // own issuer.
                if (curCertificate.equals(highLevelTrustedCert)) {
                    continue;
                }
                // find higher level certificate
                if (curCertificate.getIssuerX500Principal().equals(highLevelTrustedCert.getSubjectX500Principal())) {
                    validFlag = true;
                    curCertificate = highLevelTrustedCert;
                    fullCertChain.push(curCertificate);
                    break;
                }
            }
        }
        // validFlag is false only if some issuer had no match among trustedCerts, so a chain not
        // anchored in the trusted list fails here.
        if (!validFlag) {
            throw new CertificateException("verify peer certificate chain failed, peer certificate is not valid");
        }
        LOGGER.debug("buildFullCertChain OK...");
        return fullCertChain;
    }

    private Stack<X509Certificate> buildPeerCertChain(X509Certificate[] chain, boolean isClient)
            throws CertificateException {
        X509Certificate curCert = null;
        for (X509Certificate certificate : chain) {
            // Takes the first certificate in array order whose key usage fits the role, not
            // necessarily the first entry. A certificate without a key-usage extension always
            // qualifies.
            if (isEndCertKeyUsageValid(certificate, isClient)) {
                curCert = certificate;
                break;
            }
        }
        if (curCert == null) {
            throw new CertificateException("cannot find available certificate from peer");
        }
        Stack<X509Certificate> sortedCertChain = new Stack<>();
        sortedCertChain.push(curCert);

        // The stack grows at most to the length of the peer array. Each round takes the first
        // other entry whose subject equals the current certificate's issuer. Example: the array
        // [intermediate, leaf] with leaf selected gives [leaf, intermediate] after one round.
        while (sortedCertChain.size() < chain.length) {
            X509Certificate lowLevelCert = curCert;
            boolean validFlag = false;
            for (X509Certificate highLevelCert : chain) {
                if (lowLevelCert.equals(highLevelCert)) {
                    continue;
                }
                if (lowLevelCert.getIssuerX500Principal().equals(highLevelCert.getSubjectX500Principal())) {
                    validFlag = true;
                    // if highLevelCert is self-signed, ignore it, do not add it to sortedCertChain
                    if (isSelfSignedCert(highLevelCert)) {
                        LOGGER.warn("certificate chain contains a self-signed certificate, " +
                                        "chain size : {}, sortedCertChain size : {}",
                                chain.length, sortedCertChain.size());
                        return sortedCertChain;
                    }
                    curCert = highLevelCert;
                    break;
                }
            }
            // No entry in the array issued the current certificate, so the peer's certificates do
            // not form a single line.
            if (!validFlag) {
                throw new CertificateException("peer's certificate chain is not unique");
            }
            sortedCertChain.push(curCert);
        }
        // This is reached when the loop ends on size; a self-signed top is dropped so that
        // buildFullCertChain looks up the root among the trusted certificates.
        if (isSelfSignedCert(curCert)) {
            LOGGER.warn("peer's certificate chain contains a self-signed certificate, remove it");
            sortedCertChain.remove(curCert);
        }
        LOGGER.debug("buildPeerCertChain OK...");
        return sortedCertChain;
    }

    /**
     * Returns false rather than throwing for a broken link, so checkFullValidCert reports a single
     * message; only missing key identifiers throw, from validateAkiSki.
     */
    private boolean validateCertificateRelation(X509Certificate lowLevelCertificate,
                                                X509Certificate highLevelCertificate)
            throws CertificateException {
        if (lowLevelCertificate == null || highLevelCertificate == null) {
            return false;
        }
        if (lowLevelCertificate.getIssuerX500Principal() == null
                || !lowLevelCertificate.getIssuerX500Principal().equals(
                highLevelCertificate.getSubjectX500Principal())) {
            return false;
        }
        if (!validateAkiSki(lowLevelCertificate, highLevelCertificate)) {
            return false;
        }
        try {
            // The lower certificate's signature must verify with the upper certificate's public
            // key; any verification exception turns into false.
            lowLevelCertificate.verify(highLevelCertificate.getPublicKey());
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException
                | SignatureException | NoSuchProviderException e) {
            return false;
        }
        return isCaCert(highLevelCertificate);
    }

    private boolean validateAkiSki(X509Certificate lowLevelCertificate,
                                   X509Certificate highLevelCertificate) throws CertificateException {
        // Each extension value is wrapped in a DER octet string, which is unwrapped before the
        // inner key-identifier structure is parsed; both extensions are required.
        byte[] akiRawData = lowLevelCertificate.getExtensionValue(AUTHORITY_KEY_IDENTIFIER_OID);
        byte[] skiRawData = highLevelCertificate.getExtensionValue(SUBJECT_KEY_IDENTIFIER_OID);
        if (akiRawData == null || skiRawData == null) {
            throw new CertificateException("authority key identifier or subject key identifier not set in certificate");
        }
        // get octets
        byte[] akiOctets = DEROctetString.getInstance(akiRawData).getOctets();
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(akiOctets);
        byte[] akiFormattedData = authorityKeyIdentifier.getKeyIdentifier();
        // get octets
        byte[] skiOctets = DEROctetString.getInstance(skiRawData).getOctets();
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(skiOctets);
        byte[] skiFormattedData = subjectKeyIdentifier.getKeyIdentifier();

        // Compares only the keyIdentifier field of the authority key identifier with the subject
        // key identifier bytes.
        return Arrays.equals(akiFormattedData, skiFormattedData);
    }

    private boolean isCaCert(X509Certificate certificate) {
        // getBasicConstraints returns -1 when the certificate is not a CA, so a certificate
        // without the CA flag is rejected.
        if (certificate.getBasicConstraints() < 0) {
            return false;
        }
        // With no key-usage extension there is no restriction; otherwise bit 5, keyCertSign in
        // X.509 order, must be present and set.
        boolean[] keyUsageInfo = certificate.getKeyUsage();
        if (keyUsageInfo == null) {
            return true;
        }
        // CERT_SIGN
        return keyUsageInfo.length >= 6 && certificate.getKeyUsage()[5];
    }

    private boolean isSelfSignedCert(X509Certificate certificate) {
        // The names must match and the certificate must also verify with its own key; a matching
        // name alone is not enough.
        if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException
                | NoSuchProviderException | SignatureException e) {
            return false;
        }
        return true;
    }

    /**
     * Bits follow X.509 key-usage order: 0 is digitalSignature, 2 is keyEncipherment and 4 is
     * keyAgreement. A missing extension accepts the certificate.
     */
    private boolean isEndCertKeyUsageValid(X509Certificate certificate, boolean isClient) {
        boolean[] keyUsageInfo = certificate.getKeyUsage();
        if (keyUsageInfo == null) {
            return true;
        }
        String algorithm = certificate.getPublicKey().getAlgorithm();
        // key behaviour check
        switch (algorithm) {
            case "RSA":
                // For RSA, digitalSignature is enough for either role, and a server may use
                // keyEncipherment instead. Example: usage with only bit 2 set passes for a server
                // and fails for a client.
                return getBit(keyUsageInfo, 0) || (!isClient && getBit(keyUsageInfo, 2));
            case "DSA":
                return getBit(keyUsageInfo, 0);
            case "DH":
                return getBit(keyUsageInfo, 4);
            case "EC":
                if (!getBit(keyUsageInfo, 0)) {
                    return false;
                }
                // EC always needs digitalSignature, and a server also needs keyAgreement.
                return isClient || getBit(keyUsageInfo, 4);
            default:
                // Key algorithms other than these four are not restricted.
                return true;
        }
    }

    private boolean getBit(boolean[] keyUsage, int index) {
        // Indexes past the end of a short array count as unset bits instead of throwing.
        return index < keyUsage.length && keyUsage[index];
    }

}
