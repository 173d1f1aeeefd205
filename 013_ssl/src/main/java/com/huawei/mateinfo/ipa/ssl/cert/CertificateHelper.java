/*
 * Reads X.509 certificates and turns them into display data. Small static helpers take the common
 * name from a subject or issuer, pick a display name, hash the DER encoding into a hex
 * fingerprint, split a distinguished-name string into attribute pairs and test the validity
 * window. getCertifateInfo(File) parses a certificate file and passes the result to
 * getCertifateInfo(X509Certificate), which fills a CertificateInfo using getDNHashMap and
 * getCerFingerprints. It then attaches an error code from SecurityUtils, looked up by the subject
 * string. The only shared state is the logger, and depending on the method a parse or hashing
 * failure either returns null or becomes IPACertificateInvalidException.
 */
package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.sdk.security.SecurityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * helper class for certificate operation.
 *
 */
public abstract class CertificateHelper {
    public static final String CERT_SIGN_ALGORITHM_ERRORCODE = "07151101";
    public static final String CERT_KEY_LENGTH_ERRORCODE = "07151102";
    public static final String CERT_EXPIRATION_DATE_ERRORCODE = "07151103";
    public static final String CERT_INVALID_ERRORCODE = "07151104";
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateHelper.class);

    /**
     * get CN in certificate SUBJECT.
     *
     * @param cert Certificate
     * @return CN in SUBJECT.
     */
    public static String getSubjectCN(Certificate cert) {
        // The certificate is re-read from its DER encoding into a BouncyCastle holder so the
        // subject can be searched by attribute type. A null result means either that this failed
        // or that the subject has no CN.
        try {
            X509CertificateHolder x509CertificateHolder = new X509CertificateHolder(cert.getEncoded());
            X500Name subject = x509CertificateHolder.getSubject();
            return getCN(subject);
        } catch (IOException | CertificateEncodingException e) {
            LOGGER.error("Failed to get certificate CN.", e);
            return null;
        }
    }

    /**
     * get CN from certificate ISSUER.
     *
     * @param cert Certificate
     * @return CN string.
     */
    public static String getIssuerCN(Certificate cert) {
        // Follows the same path as getSubjectCN but on the issuer name, so null again covers both
        // a parse failure and a missing CN.
        try {
            X509CertificateHolder x509CertificateHolder = new X509CertificateHolder(cert.getEncoded());
            X500Name issuer = x509CertificateHolder.getIssuer();
            return getCN(issuer);
        } catch (IOException | CertificateEncodingException e) {
            LOGGER.error("Failed to get certificate CN.", e);
            return null;
        }
    }

    private static String getCN(X500Name x500Name) {
        RDN[] rdns = x500Name.getRDNs(BCStyle.CN);
        // the name may carry no CN at all
        if (rdns == null || rdns.length < 1) {
            return null;
        }
        // Only the first CN RDN is used, and only its first attribute, so a name with several CNs
        // or a multi-valued RDN yields just one value.
        RDN rdn = rdns[0];
        return IETFUtils.valueToString(rdn.getFirst().getValue());
    }

    /**
     * Gets the CN in Issuer.<br />
     * Returns the CN if it exists, or else OU, or else the whole issuer name.
     *
     * @param cert Certificate object.
     * @return Issued to name for display in UI.
     */
    public static String getIssuedToName(Certificate cert) {
        // Fallback order, traced on the issuer: "CN=Root CA, O=Org" gives "Root CA", "OU=Lab,
        // O=Org" gives "Lab", and "O=Org" alone gives the X500Name string form.
        try {
            X509CertificateHolder x509CertificateHolder = new X509CertificateHolder(cert.getEncoded());
            X500Name issuer = x509CertificateHolder.getIssuer();
            RDN[] cn = issuer.getRDNs(BCStyle.CN);
            if (cn != null && cn.length >= 1) {
                return IETFUtils.valueToString(cn[0].getFirst().getValue());
            } else {
                RDN[] ou = issuer.getRDNs(BCStyle.OU);
                if (ou != null && ou.length >= 1) {
                    return IETFUtils.valueToString(ou[0].getFirst().getValue());
                } else {
                    return issuer.toString();
                }
            }
        } catch (IOException | CertificateEncodingException e) {
            LOGGER.error("Failed to get certificate CN.", e);
            return null;
        }
    }

    /**
     * get fingerprints of certificate.
     *
     * @param mdAlg algorithm.
     * @param cert Certificate
     * @return fingerprints.
     */
    public static String getCerFingerprints(String mdAlg, Certificate cert)
            throws IPACertificateInvalidException {
        try {
            // The digest covers the whole DER encoding. With "SHA-256" the 32-byte digest becomes
            // 64 lowercase hex characters, and an unknown algorithm name fails in getInstance.
            byte[] encCertInfo = cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance(mdAlg);
            byte[] digest = md.digest(encCertInfo);
            return Hex.toHexString(digest);
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            LOGGER.error("Can't get fingerprints for exception happened", e);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Turns "CN=host, OU=Lab, O=Org" into {CN=host, OU=Lab, O=Org}. Parts are cut at every comma,
     * keys and values are trimmed, and a part without '=' is skipped. Keys keep their case, so
     * lookups must use the attribute names exactly as the DN string writes them.
     */
    public static HashMap<String, String> getDNHashMap(String DNInfo) {
        HashMap<String, String> hashMap = new HashMap<>();
        String[] props = DNInfo.split(",");
        for (String prop : props) {
            if (prop.contains("=")) {
                // With duplicate keys, for example two OU parts, the last one wins. A part such as
                // "CN=" with an empty value gives an empty string.
                String key = prop.split("=", -1)[0].trim();
                String value = prop.split("=", -1)[1].trim();
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    /**
     * check if the certificate is outside its validity period.
     *
     * @param certificateInfo Certificate Information
     * @return true if certificate is expired or not yet valid, otherwise false.
     */
    public static boolean isExpired(CertificateInfo certificateInfo) {
        // Both comparisons are strict, so an instant equal to validFrom or validUntil counts as
        // valid.
        return new Date().before(certificateInfo.getValidFrom())
                || new Date().after(certificateInfo.getValidUntil());
    }

    public static CertificateInfo getCertifateInfo(File cerFile) throws IPACertificateInvalidException {
        try (InputStream is = CommonFileTool.openFileInputStream(cerFile)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // checkAllCert takes the file itself, separately from the stream parsed below. Its map
            // may be null, which the lookup below allows for.
            Map<String, String> errorInfo = SecurityUtils.INSTANCE.CRT.checkAllCert(cerFile);
            X509Certificate cer = (X509Certificate) certificateFactory.generateCertificate(is);
            CertificateInfo certificateInfo = getCertifateInfo(cer);
            // The key is "Subject:" followed by the full subject DN string stored as issuedTo, for
            // example "Subject:CN=host, O=Org". Without a matching entry errorCode stays null.
            String cn = "Subject:" + certificateInfo.getIssuedTo();
            if (errorInfo != null && errorInfo.containsKey(cn)) {
                certificateInfo.setErrorCode(errorInfo.get(cn));
            }
            return certificateInfo;
        } catch (FileNotFoundException e) {
            LOGGER.error("Certificate file is not found.");
            throw new IPACertificateInvalidException();
        } catch (IOException | CertificateException e) {
            LOGGER.error("Error occur during reading certificate information from file", e);
            throw new IPACertificateInvalidException();
        }
    }

    public static CertificateInfo getCertifateInfo(X509Certificate x509Certificate)
            throws IPACertificateInvalidException {
        CertificateInfo certificate = new CertificateInfo();
        // The serial is written as lowercase hex without leading zeros, so serial 255 becomes
        // "ff".
        String serial = x509Certificate.getSerialNumber().toString(16);
        certificate.setSerial(serial);
        // Gives a period of the form "yyyy/MM/dd-yyyy/MM/dd" in the JVM's default time zone. The
        // formatter is local to the call, because shared SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
        certificate.setValidFrom(x509Certificate.getNotBefore());
        certificate.setValidUntil(x509Certificate.getNotAfter());
        String validPeriod = dateformat.format(x509Certificate.getNotBefore()) + "-" +
                dateformat.format(x509Certificate.getNotAfter());
        certificate.setValidPeriod(validPeriod);

        // The issuer DN string is both stored whole and parsed by getDNHashMap. Any attribute
        // missing from it leaves the matching field null.
        String issuerInfo = x509Certificate.getIssuerDN().getName();
        certificate.setIssuedBy(issuerInfo);
        HashMap<String, String> issuerInfoMap = getDNHashMap(issuerInfo);
        certificate.setIssuerCN(issuerInfoMap.get("CN"));
        certificate.setIssuerOU(issuerInfoMap.get("OU"));
        certificate.setIssuerO(issuerInfoMap.get("O"));
        certificate.setIssuerL(issuerInfoMap.get("L"));
        certificate.setIssuerC(issuerInfoMap.get("C"));
        certificate.setIssuerST(issuerInfoMap.get("ST"));

        String ownerInfo = x509Certificate.getSubjectDN().getName();
        certificate.setIssuedTo(ownerInfo);
        HashMap<String, String> ownerInfoMap = getDNHashMap(ownerInfo);
        certificate.setOwnerCN(ownerInfoMap.get("CN"));
        certificate.setOwnerOU(ownerInfoMap.get("OU"));
        certificate.setOwnerO(ownerInfoMap.get("O"));
        certificate.setOwnerL(ownerInfoMap.get("L"));
        certificate.setOwnerC(ownerInfoMap.get("C"));
        certificate.setOwnerST(ownerInfoMap.get("ST"));
        // The display name falls back from CN to OU to the whole subject string, so "OU=Lab,
        // O=Org" gives "Lab". Unlike getIssuedToName, this reads the subject.
        if (ownerInfoMap.containsKey("CN")) {
            certificate.setIssuedToName(ownerInfoMap.get("CN"));
        } else {
            certificate.setIssuedToName(ownerInfoMap.getOrDefault("OU", ownerInfo));
        }

        // A fingerprint failure propagates as IPACertificateInvalidException, so no partly filled
        // CertificateInfo is returned.
        String signature = CertificateHelper.getCerFingerprints("SHA-256", x509Certificate);
        certificate.setFingerprints(signature);

        PublicKey publicKey = x509Certificate.getPublicKey();
        // Stores the key's toString text, whose format depends on the key class and provider.
        certificate.setPublicKey(publicKey.toString());
        return certificate;
    }
}
