package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.us.common.random.UsSecureRandom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate and keystore builder.
 */

public class CertificateBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateBuilder.class);

    /**
     * Default time before now from which the certificate is valid.
     */
    public static final long DEFAULT_VALIDATE_TIME_BEFORE_NOW = 30L * 24 * 60 * 60 * 1000;

    /**
     * Default valid time of certificate.
     */
    public static final long DEFAULT_VALIDATE_TIME = 10 * 365 * 24 * 60 * 60 * 1000L;

    /**
     * Algorithm of certificate.
     */
    public static final String DEFAULT_ALGORITHM = "SHA256WithRSAEncryption";

    /**
     * Key size.
     */
    public static final int DEFAULT_KEY_SIZE = 2048;

    /**
     * Create keystore with self-signed certificate.
     *
     * @param certificateInfo certificate
     * @param targetKeyStoreFile target keystore targetKeyStoreFile.
     * @param isCA             is ca certificate.
     */
    public static void createSelfSignedKeyStoreFile(CertificateInfo certificateInfo,
                                                    File targetKeyStoreFile, boolean isCA) throws IPACertificateInvalidException {
        KeyStore keyStore = KeyStoreManager.createEmptyKeystore(certificateInfo.getPasswd());
        try {
            KeyPair keyPair = createKeyPair();
            X500Name issuerAndSubject = new X500Name(certificateInfo.getDirName());
            Certificate certificate = generateCertificate(issuerAndSubject, issuerAndSubject,
                    keyPair.getPrivate(), keyPair.getPublic(), keyPair.getPublic(), isCA);
            keyStore.setKeyEntry(
                    certificateInfo.getAlias(),
                    keyPair.getPrivate(),
                    certificateInfo.getPasswd(),
                    new Certificate[]{certificate});
        } catch (KeyStoreException e) {
            LOGGER.error("Can't add  private key and certificate to keystore.");
            throw new IllegalArgumentException("Can't add private key and certificate to keystore.");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Failed to create certificate.", e);
            throw new IPACertificateInvalidException();
        }
        KeyStoreManager.storeKeystore2File(keyStore, certificateInfo.getPasswd(), targetKeyStoreFile, true);
    }

    /**
     * Create keystore with certificate signed by ca.
     *
     * @param caCertInfo certificate of root ca.
     * @param caKeyStoreFile root ca keystore targetKeyStoreFile.
     * @param certificateInfo certificate
     * @param targetKeyStoreFile target keystore targetKeyStoreFile.
     * @param isCA              is ca certificate.
     */
    public static void createSignedKeyStoreFile(CertificateInfo caCertInfo, File caKeyStoreFile,
                                                CertificateInfo certificateInfo, File targetKeyStoreFile, boolean isCA) throws IPACertificateInvalidException {
        KeyStore keyStore = KeyStoreManager.createEmptyKeystore(certificateInfo.getPasswd());
        KeyStore caKeyStore = KeyStoreManager.getKeyStore(caKeyStoreFile, caCertInfo.getPasswd());
        try {
            X509Certificate caCert = getCertificate(caKeyStore, caCertInfo.getAlias());
            PrivateKey caPrivateKey = getPrivateKey(caKeyStore, caCertInfo.getAlias(), caCertInfo.getPasswd());
            KeyPair keyPair = createKeyPair();
            X500Name issuer = X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
            X500Name subject = new X500Name(certificateInfo.getDirName());
            Certificate certificate = generateCertificate(issuer, subject, caPrivateKey,
                    caCert.getPublicKey(), keyPair.getPublic(), isCA);
            keyStore.setKeyEntry(
                    certificateInfo.getAlias(),
                    keyPair.getPrivate(),
                    certificateInfo.getPasswd(),
                    new Certificate[]{certificate, caCert});
            keyStore.setCertificateEntry(caCertInfo.getAlias(), caCert);
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException e) {
            LOGGER.error("Failed to create certificate.", e);
            throw new IPACertificateInvalidException();
        }
        KeyStoreManager.storeKeystore2File(keyStore, certificateInfo.getPasswd(), targetKeyStoreFile, true);
    }

    /**
     * Creates a root certificate and a certificate signed by it.
     * @param certificateInfo the certificate information for issuing certificates.
     * @param targetKeyStoreFile the keystore file the certificates are stored to.
     * @param isCA whether the certificates are ca certificates.
     * @param rootDirName the root certificate info.
     * @param rootAlias  the root certificate alias.
     */
    public static void createSelfSignedKeyStoreFileWithRoot(CertificateInfo certificateInfo,
                                                            File targetKeyStoreFile, boolean isCA , String rootDirName , String rootAlias) throws IPACertificateInvalidException {
        KeyStore keyStore = KeyStoreManager.createEmptyKeystore(certificateInfo.getPasswd());
        try {
            //create root certificate.
            KeyPair keyPairRoot = createKeyPair();
            X500Name issuerRoot = new X500Name(rootDirName);
            X509Certificate rootCertificateRoot = (X509Certificate) generateCertificate(issuerRoot, issuerRoot,
                    keyPairRoot.getPrivate(), keyPairRoot.getPublic(), keyPairRoot.getPublic(), isCA);
            //create sign certificate.
            KeyPair keyPairSign = createKeyPair();
            X500Name issuerSign = new X500Name(certificateInfo.getDirName());
            X509Certificate certificateSign = (X509Certificate) generateCertificate(issuerRoot, issuerSign,
                    keyPairRoot.getPrivate(), keyPairRoot.getPublic(), keyPairSign.getPublic(), isCA);

            keyStore.setKeyEntry(
                    rootAlias,
                    keyPairRoot.getPrivate(),
                    certificateInfo.getPasswd(),
                    new Certificate[]{rootCertificateRoot});
            keyStore.setKeyEntry(
                    certificateInfo.getAlias(),
                    keyPairSign.getPrivate(),
                    certificateInfo.getPasswd(),
                    new Certificate[]{certificateSign});
        } catch (KeyStoreException e) {
            LOGGER.error("Can't add private key and certificate to keystore.");
            throw new IllegalArgumentException("Can't add private key and certificate to keystore.");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Failed to create certificate.", e);
            throw new IPACertificateInvalidException();
        }
        KeyStoreManager.storeKeystore2File(keyStore, certificateInfo.getPasswd(), targetKeyStoreFile, true);
    }

    /**
     * Create key pair from key pair generator.
     *
     * @return key pair.
     * @throws NoSuchAlgorithmException no such algorithm.
     */
    private static KeyPair createKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(DEFAULT_KEY_SIZE, UsSecureRandom.getInstance());
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Get private key from keystore.
     *
     * @param keyStore keystore.
     * @param alias    alias of key.
     * @param passwd   password of key.
     * @return private key.
     * @throws UnrecoverableKeyException can't recover key.
     * @throws NoSuchAlgorithmException  no such algorithm.
     * @throws KeyStoreException         keystore error.
     */
    private static PrivateKey getPrivateKey(KeyStore keyStore, String alias, char[] passwd)
            throws UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, IPACertificateInvalidException {
        Key key = keyStore.getKey(alias, passwd);
        if (key instanceof PrivateKey) {
            return (PrivateKey) key;
        }
        LOGGER.error("Failed to get private key.");
        throw new IPACertificateInvalidException();
    }

    /**
     * Get certificate by alias.
     *
     * @param keyStore keystore.
     * @param alias    alias of key.
     * @return X509 certificate.
     * @throws KeyStoreException keystore error.
     */
    private static X509Certificate getCertificate(KeyStore keyStore, String alias)
            throws KeyStoreException {
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate instanceof X509Certificate) {
            return (X509Certificate) certificate;
        }
        LOGGER.error("Failed to get certificate. The certificate is not a x509 certificate.");
        throw new KeyStoreException();
    }

    /**
     * Generate certificate.
     *
     * @param issuer       issuer.
     * @param subject      subject.
     * @param caPrivateKey private key of the signing ca.
     * @param caPublicKey  public key of the signing ca.
     * @param publicKey    public key of certificate.
     * @param isCA         is ca or not.
     * @return certificate.
     */
    private static Certificate generateCertificate(X500Name issuer, X500Name subject,
                                                   PrivateKey caPrivateKey, PublicKey caPublicKey, PublicKey publicKey, boolean isCA)
            throws IPACertificateInvalidException {
        try {
            Date validFrom = new Date(System.currentTimeMillis() - DEFAULT_VALIDATE_TIME_BEFORE_NOW);
            Date validTo = new Date(System.currentTimeMillis() + DEFAULT_VALIDATE_TIME);
            SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
            BigInteger serials = new BigInteger(32, UsSecureRandom.getInstance());
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                    issuer, serials, validFrom, validTo, subject, subPubKeyInfo);
            SubjectPublicKeyInfo caPubKeyInfo = SubjectPublicKeyInfo.getInstance(
                    caPublicKey.getEncoded());
            addExtension(builder, subPubKeyInfo, caPubKeyInfo);
            addUsage(builder, isCA);
            Provider provider = new BouncyCastleProvider();
            JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(DEFAULT_ALGORITHM);
            signerBuilder.setProvider(provider);
            ContentSigner signer = signerBuilder.build(caPrivateKey);
            X509CertificateHolder holder = builder.build(signer);
            return getCertificate(holder, provider);
        } catch (OperatorCreationException | CertificateException | NoSuchAlgorithmException e) {
            LOGGER.error("Failed to create certificate.", e);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Transfer X509CertificateHolder to certificate.
     *
     * @param holder  X509CertificateHolder.
     * @param provider provider of transfer.
     * @return certificate.
     * @throws CertificateException keystore error.
     */
    private static Certificate getCertificate(X509CertificateHolder holder, Provider provider)
            throws CertificateException {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        converter.setProvider(provider);
        return converter.getCertificate(holder);
    }

    /**
     * Export certificate from keystore.
     *
     * @param keyStoreFile source keystore.
     * @param pass          password of keystore.
     * @param alias         alias of certificate.
     * @param targetFile    target cert file.
     */
    public static void exportCert(File keyStoreFile, char[] pass, String alias, File targetFile) throws IPACertificateInvalidException {
        KeyStore keyStore = KeyStoreManager.getKeyStore(keyStoreFile, pass);
        try (OutputStream outputStream = CommonFileTool.openFileOutputStream(targetFile)) {
            Certificate cert = keyStore.getCertificate(alias);
            if (cert == null) {
                throw new IllegalArgumentException("Failed to export cert caused by not found.");
            }
            byte[] certEncoded = cert.getEncoded();
            outputStream.write(certEncoded);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to export cert caused by cert path invalid.");
            throw new IPACertificateInvalidException();
        } catch (KeyStoreException | IOException | CertificateException e) {
            LOGGER.error("Failed to export cert.", e);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Import certificate in ".cer" format to keystore.
     *
     * @param certPath    the ".cer" cert path.
     * @param alias       alias.
     * @param keyStorePath target keystore path.
     * @param passwd      keystore password.
     */
    public static void importCerts(String certPath, String alias, String keyStorePath, char[] passwd)
            throws IPACertificateInvalidException {
        try (InputStream inputStream = CommonFileTool.openFileInputStream(CommonFileTool.newFile(certPath))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            importCerts(cert, alias, keyStorePath, passwd);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to import cert caused by cert path invalid.");
            throw new IPACertificateInvalidException();
        } catch (CertificateException | IOException e) {
            LOGGER.error("Failed to import cert.", e);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Import certificate in ".cer" format to keystore.
     *
     * @param cert          the ".cer" cert.
     * @param alias         alias.
     * @param keyStorePath target keystore path.
     * @param passwd        keystore password.
     */
    public static void importCerts(X509Certificate cert, String alias, String keyStorePath, char[] passwd)
            throws IPACertificateInvalidException {
        File targetKeyStoreFile = CommonFileTool.newFile(keyStorePath);
        KeyStore keyStore = KeyStoreManager.getKeyStore(targetKeyStoreFile, passwd);
        try {
            keyStore.setCertificateEntry(alias, cert);
        } catch (KeyStoreException e) {
            LOGGER.error("Failed to import cert.", e);
            throw new IPACertificateInvalidException();
        }
        KeyStoreManager.storeKeystore2File(keyStore, passwd, targetKeyStoreFile, false);
    }


    /**
     * Change certificate password of keystore.
     *
     * @param keyStoreFile source keystore.
     * @param srcPasswd    old password.
     * @param targetPasswd new password.
     * @param alias        alias of key.
     */
    public static void changePassword(File keyStoreFile, String alias, char[] srcPasswd, char[] targetPasswd)
            throws IPACertificateInvalidException {
        try {
            KeyStore keyStore = KeyStoreManager.getKeyStore(keyStoreFile, srcPasswd);
            keyStore.setKeyEntry(
                    alias,
                    getPrivateKey(keyStore, alias, srcPasswd),
                    targetPasswd,
                    keyStore.getCertificateChain(alias));
            KeyStoreManager.storeKeystore2File(keyStore, targetPasswd, keyStoreFile, false);
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
            LOGGER.error("Failed to change keystore password.", e);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Add extension information to certificate.
     *
     * @param certificateBuilder      cert builder.
     * @param subjectPublicKeyInfo    subject public key info.
     * @param caPublicKeyInfo         ca public key info.
     */
    private static void addExtension(X509v3CertificateBuilder certificateBuilder,
                                     SubjectPublicKeyInfo subjectPublicKeyInfo, SubjectPublicKeyInfo caPublicKeyInfo) {
        try {
            BcX509ExtensionUtils extensionUtils = new BcX509ExtensionUtils();
            certificateBuilder.addExtension(
                    Extension.basicConstraints,
                    false,
                    new BasicConstraints(false));
            certificateBuilder.addExtension(
                    Extension.subjectKeyIdentifier,
                    false,
                    extensionUtils.createSubjectKeyIdentifier(subjectPublicKeyInfo));
            certificateBuilder.addExtension(
                    Extension.authorityKeyIdentifier,
                    false,
                    extensionUtils.createAuthorityKeyIdentifier(caPublicKeyInfo));
        } catch (CertIOException e) {
            LOGGER.error("Can't add extension to certificate.");
        }
    }

    /**
     * Add usage extension of certificate.
     *
     * @param certificateBuilder cert builder.
     * @param isCA               is CA or not.
     */
    private static void addUsage(X509v3CertificateBuilder certificateBuilder,
                                 boolean isCA) {
        try {
            int usage = KeyUsage.digitalSignature |
                    KeyUsage.keyEncipherment |
                    KeyUsage.dataEncipherment;
            if (isCA) {
                usage |= KeyUsage.keyCertSign |
                        KeyUsage.cRLSign;
                certificateBuilder.replaceExtension(
                        Extension.basicConstraints,
                        false,
                        new BasicConstraints(true));
            }
            KeyUsage keyUsage = new KeyUsage(usage);
            certificateBuilder.addExtension(
                    Extension.keyUsage,
                    false,
                    keyUsage);
            ASN1EncodableVector purposes = new ASN1EncodableVector();
            purposes.add(KeyPurposeId.id_kp_serverAuth);
            purposes.add(KeyPurposeId.id_kp_clientAuth);
            certificateBuilder.addExtension(
                    Extension.extendedKeyUsage,
                    false,
                    new DERSequence(purposes));
        } catch (CertIOException e) {
            LOGGER.error("Can't add usage to certificate.", e);
        }
    }
}
