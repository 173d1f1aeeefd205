package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreManager.class);

    /**
     * Get key manager factory.
     *
     * @param keystore the keystore path
     * @param pass the password
     * @param keyPass the key password
     * @return key manager factory
     */
    public static KeyManagerFactory getKeyManagerFactory(String keystore, char[] pass, char[] keyPass) {
        try {
            KeyManagerFactory manager = KeyManagerFactory.getInstance("SunX509");
            // The store is read as JKS. Load failures surface as IllegalArgumentException from
            // getKeyStore and pass through this catch unchanged.
            KeyStore keyStore = getKeyStore(keystore, pass);
            // The key password recovers the private keys and may differ from the store password
            // that opens the file.
            manager.init(keyStore, keyPass);
            return manager;
        } catch (NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException e) {
            LOGGER.error("Failed to get key manager factory.", e);
            throw new IllegalArgumentException("Failed to get key manager factory.", e);
        }
    }

    /**
     * Get key store from file.
     *
     * @param keystorePath the keystore path
     * @param pass the password
     * @return KeyStore
     */
    public static KeyStore getKeyStore(String keystorePath, char[] pass) {
        // The path is wrapped in a File by CommonFileTool before it is opened.
        return getKeyStore(CommonFileTool.newFile(keystorePath), pass);
    }

    /**
     * Get key store from file.
     *
     * @param keystoreFile the keystore file
     * @param pass the password
     * @return KeyStore
     */
    public static KeyStore getKeyStore(File keystoreFile, char[] pass) {
        // The stream is closed once loading finishes, whether or not the load succeeds.
        try (FileInputStream storeFile = CommonFileTool.openFileInputStream(keystoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(storeFile, pass);
            return keyStore;
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            LOGGER.error("Failed to get keystore.", e);
            throw new IllegalArgumentException("Failed to get keystore.", e);
        }
    }

    /**
     * Get trust manager factory.
     *
     * @param keystore the keystore path
     * @param pass the password
     * @return TrustManagerFactory
     */
    public static TrustManagerFactory getTrustManagerFactory(String keystore, char[] pass) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            KeyStore keyStore = getKeyStore(keystore, pass);
            // Every certificate in the store becomes a trust anchor for the resulting trust
            // managers.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory;
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            LOGGER.error("Failed to get trust manager factory.", e);
            throw new IllegalArgumentException("Failed to trust manager factory.", e);
        }
    }

    /**
     * Create an empty keystore.
     *
     * @param passwd the password
     * @return keystore
     */
    public static KeyStore createEmptyKeystore(char[] passwd) {
        try {
            KeyStore keystore = KeyStore.getInstance("jks");
            // Loading with a null stream initialises an empty store. The password is passed to
            // load and is not written anywhere at this point.
            keystore.load(null, passwd);
            return keystore;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalArgumentException("Can't create empty jks keystore.", e);
        }
    }

    /**
     * Store the keystore to file.
     * <p>
     * If storing fails and isCreate is set, the target file is deleted.
     *
     * @param keystore The keystore.
     * @param passwd The keystore's passwd.
     * @param targetKeyStore Target keystore.
     * @param isCreate Is create the target file.
     * @return the target keystore file
     */
    public static File storeKeystore2File(KeyStore keystore, char[] passwd, File targetKeyStore, boolean isCreate) {
        boolean isError = false;
        try (OutputStream keystoreOut = CommonFileTool.openFileOutputStream(targetKeyStore)) {
            keystore.store(keystoreOut, passwd);
            return targetKeyStore;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException ex) {
            isError = true;
            // The cause is not attached here, so the underlying store error reaches callers only
            // through this message.
            throw new IllegalArgumentException("Can't store keystore to file[" + targetKeyStore.getName() + "].");
        } finally {
            // Only a file this call was asked to create is removed on failure; a pre-existing
            // target is left as is, even if partly overwritten.
            if (isCreate && isError) {
                FileUtils.deleteQuietly(targetKeyStore);
            }
        }
    }

    /**
     * Get X509Certificate from keystore.
     *
     * @param keyStore the keystore
     * @param alias the certificate alias
     * @return the X509 certificate
     * @throws KeyStoreException
     */
    public static X509Certificate getCert(KeyStore keyStore, String alias) throws KeyStoreException {
        Certificate certificate = keyStore.getCertificate(alias);
        // A missing alias gives null, which fails this check, so an unknown alias and a non-X509
        // entry raise the same exception.
        if (certificate instanceof X509Certificate) {
            return (X509Certificate) certificate;
        }
        throw new IllegalArgumentException("Failed to get certificate, the certificate type does not match.");
    }

    /**
     * Append the windows-root keystore to target keystore.
     *
     * @param keyStore the target keystore
     * @return the target keystore
     */
    public static KeyStore appendWindowsKeystore(KeyStore keyStore) {
        try {
            KeyStore systemKeystore = KeyStore.getInstance("Windows-ROOT");
            // The Windows-ROOT store takes its content from the operating system, so no stream or
            // password is given.
            systemKeystore.load(null, null);
            Enumeration<String> aliases = systemKeystore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate[] certs = systemKeystore.getCertificateChain(alias);
                // Only aliases that return a non-empty chain are copied; an alias whose
                // getCertificateChain returns null or an empty array adds nothing.
                if (ArrayUtils.isNotEmpty(certs)) {
                    for (int i = 0; i < certs.length; i++) {
                        // Aliases get the chain index appended, so the chain under "ca" becomes
                        // "ca0", "ca1" and so on. This keeps entries from one chain from
                        // overwriting each other, but it can replace an existing entry in the
                        // target that already uses such an alias.
                        keyStore.setCertificateEntry(alias + i, certs[i]);
                    }
                }
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            LOGGER.error("Failed to load system keystore.", e);
        }
        return keyStore;
    }
}
