/*
 * Builds Java key stores and the key and trust manager factories used to set up TLS, all from
 * files on disk. Key store files are read whole into memory and loaded as the platform default
 * type. If that load fails, the same file is loaded again as PKCS12 through Bouncy Castle. A
 * separate private key file and certificate file are combined into an in-memory store holding one
 * key entry, while a certificate file alone becomes an in-memory truststore with one entry per
 * certificate. Both certificate paths share one X.509 certificate factory, created when the class
 * loads.
 */
package com.huawei.us.certverification;

import com.huawei.us.certverification.util.FileBytesUtil;
import com.huawei.us.certverification.util.SeparateCertLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertKeyStoreUtils {

    private static final Logger logger = LoggerFactory.getLogger(CertKeyStoreUtils.class);
    /**
     * Alias of the single key entry that loadPrivatePublicCertAsKeystore writes.
     */
    private static final String KEYSTORE_ALIAS = "KEYSTORE";
    /**
     * Prefix for truststore entries; a numeric index is appended so each certificate gets its own
     * alias.
     */
    private static final String TRUSTSTORE_ALIAS = "TRUSTSTORE";

    private static CertificateFactory certificateFactory;

    static {
        try {
            // If the factory can't be created, the static initializer throws, so the class fails
            // to load and none of its methods can be used.
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            logger.error("load certificate factory failed", e);
            throw new IllegalStateException("load certificate factory failed");
        }
    }

    public static KeyManagerFactory loadKeystore(String keystorePath, String keystorePass)
        throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException,
        UnrecoverableKeyException
    {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        // The store password is also passed as the key password, so every private key entry must
        // be protected by the same password as the store.
        kmf.init(loadKeystoreFile(keystorePath, keystorePass), keystorePass.toCharArray());

        return kmf;
    }

    public static TrustManagerFactory loadTrustStore(String truststorePath, String trustStorePass)
        throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(loadKeystoreFile(truststorePath, trustStorePass));

        return tmf;
    }

    public static KeyStore loadKeystoreFile(String keystorePath, String keystorePass)
        throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException
    {
        try {
            // Any failure here, such as a wrong password or another store format, is only logged.
            // The file is then retried as PKCS12, so the caller sees only the outcome of the
            // second attempt.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(new ByteArrayInputStream(FileBytesUtil.readAllBytes(keystorePath)),
                    keystorePass.toCharArray());
            return ks;
        } catch (Exception exception) {
            logger.error("Load Keystore File Failed, {}", exception.getMessage());
        }
        return loadKeystoreP12File(keystorePath, keystorePass);
    }

    public static KeyStore loadKeystoreP12File(String keystorePath, String keystorePass)
        throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException
    {
        try {
            // Calling this on every load does no harm when the provider is already installed,
            // because addProvider then returns -1 and leaves the provider list unchanged.
            Security.addProvider(new BouncyCastleProvider());

            KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
            ks.load(new ByteArrayInputStream(FileBytesUtil.readAllBytes(keystorePath)),
                    keystorePass.toCharArray());
            return ks;
        } catch (IOException | NoSuchProviderException exception) {
            logger.error("Load Keystore File Failed, {}", exception.getMessage());
            throw new IOException("Load Keystore File Failed");
        }
    }

    public static KeyStore loadPrivatePublicCertAsKeystore(String privateKeyPath, String publicKeyPath,
                                                           String password) throws IOException {
        try {
            PrivateKey privateKey = SeparateCertLoader.getPrivateKey(FileBytesUtil.readAllBytes(privateKeyPath), password);
            // Every certificate in the file is parsed and any that are not X.509 are dropped.
            // Their order in the file becomes the chain order stored with the key.
            Certificate[] certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(
                            FileBytesUtil.readAllBytes(publicKeyPath))).stream()
                    .filter(certificate -> certificate instanceof X509Certificate).toArray(Certificate[]::new);

            // A null key, or a file with no X.509 certificate, ends the load here; the catch below
            // reports this as an IOException.
            if (Objects.isNull(privateKey) || ArrayUtils.isEmpty(certificates)) {
                throw new CertificateException("load keystore failed, private key or certificate is null");
            }

            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // With a null stream the store starts empty and is filled only in memory.
            keystore.load(null, password.toCharArray());
            keystore.setKeyEntry(KEYSTORE_ALIAS, privateKey, password.toCharArray(), certificates);
            return keystore;
        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException | IOException e) {
            // All checked failures become one IOException with a fixed message, and the cause is
            // only logged.
            logger.error("load keystore file failed", e);
            throw new IOException("Load Keystore File Failed");
        }
    }

    public static KeyStore loadPublicCertAsTruststore(String publicKeyPath, String password) throws IOException {
        try {
            Certificate[] certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(
                            FileBytesUtil.readAllBytes(publicKeyPath))).stream()
                    .filter(certificate -> certificate instanceof X509Certificate).toArray(Certificate[]::new);

            if (ArrayUtils.isEmpty(certificates)) {
                throw new CertificateException("load truststore failed, certificate is null");
            }

            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(null, password.toCharArray());
            for (int i = 0; i < certificates.length; ++i){
                // A file holding three certificates yields the aliases TRUSTSTORE.0, TRUSTSTORE.1
                // and TRUSTSTORE.2.
                keystore.setCertificateEntry(TRUSTSTORE_ALIAS + "." + i, certificates[i]);
            }
            return keystore;
        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException | IOException e) {
            logger.error("load truststore file failed", e);
            throw new IOException("Load Truststore File Failed");
        }
    }
}
