/*
 * Loads client key material and trust material for TLS from files named in SdkConfig, resolved
 * against a parent directory. Key material comes from a keystore with an encrypted password file,
 * or from a private key, a certificate and an encrypted password file. Trust material comes from a
 * truststore with a password file, or from a certificate file alone. Each loader returns null when
 * its config values are empty or loading fails, which lets RetrofitClientUtil move to the next
 * source. Password files are read as trimmed UTF-8 text and passed through CryptoUtil.decrypt
 * before use.
 */
package com.huawei.us.sdk.common.httpclient;

import static com.huawei.us.sdk.common.config.SdkConfig.getStringValueByName;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_KEYSTORE;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_KEYSTORE_PWD_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_PRIVATE_KEY_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_PRIVATE_KEY_PWD_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_PUBLIC_KEY_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_TRUSTSTORE;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_TRUSTSTORE_PWD_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.SSL_CLIENT_TRUST_CERT_PATH;

import com.huawei.us.certverification.CertKeyStoreUtils;
import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.common.io.UsIOUtils;
import com.huawei.us.kcms.common.base.util.CryptoUtil;
import com.huawei.us.kcms.common.base.util.RandomUtil;
import com.huawei.us.sdk.common.constant.SdkConst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ssl common util
 */
public final class SslCommonUtil {
    /**
     * 32 random bytes encode to a 44-character Base64 string.
     */
    private static final int RANDOM_PASS_LENGTH = 32;

    private static final Logger LOGGER = LoggerFactory.getLogger(SslCommonUtil.class);

    /**
     * Static helpers only; no instances.
     */
    private SslCommonUtil() {
    }

    static KeyManagerFactory getKeystoreFromKeystorePath(String parentDir) {
        // getPath turns a missing config value into "", so the emptiness check below catches keys
        // absent from the config.
        String keystorePath = getPath(getStringValueByName(SSL_CLIENT_KEYSTORE, ""), parentDir);
        String keystorePassPath = getPath(getStringValueByName(SSL_CLIENT_KEYSTORE_PWD_PATH, ""), parentDir);
        // Both the keystore and its password file are required; returning null sends the caller to
        // the private key and certificate source.
        if (StringUtils.isAnyEmpty(keystorePath, keystorePassPath)) {
            return null;
        }
        LOGGER.debug("load keystore from keystore path \"{}\"", keystorePath);
        if (StringUtils.isNoneEmpty(keystorePath, keystorePassPath)) {
            try {
                // The keystore password is the decrypted text of the password file, not the file's
                // raw contents.
                return CertKeyStoreUtils.loadKeystore(keystorePath, CryptoUtil.decrypt(getPassByPath(keystorePassPath)));
            } catch (IOException | GeneralSecurityException e) {
                LOGGER.error("load keystore failed", e);
                return null;
            }
        }
        return null;
    }

    static KeyManagerFactory getKeystoreFromPrivateKeyPubKeyPath(String parentDir) {
        // All three values must be configured, or this source is skipped.
        String privateKeyPath = getPath(getStringValueByName(SSL_CLIENT_PRIVATE_KEY_PATH, ""), parentDir);
        String publicKeyPath = getPath(getStringValueByName(SSL_CLIENT_PUBLIC_KEY_PATH, ""), parentDir);
        String privateKeyPwdPath = getPath(getStringValueByName(SSL_CLIENT_PRIVATE_KEY_PWD_PATH, ""), parentDir);
        if (StringUtils.isAnyEmpty(privateKeyPath, publicKeyPath, privateKeyPwdPath)) {
            return null;
        }
        LOGGER.debug("load keystore from private key path \"{}\" and certificate path \"{}\"", privateKeyPath, publicKeyPath);
        try {
            // The same decrypted password loads the key pair into a keystore and is passed to
            // KeyManagerFactory.init, which uses it to recover the key entry.
            String password = CryptoUtil.decrypt(getPassByPath(privateKeyPwdPath));
            KeyStore keystore = CertKeyStoreUtils.loadPrivatePublicCertAsKeystore(privateKeyPath, publicKeyPath, password);
            // SunX509 is the JDK's built-in key manager algorithm.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keystore, password.toCharArray());
            return kmf;
        } catch (IOException e) {
            LOGGER.error("load private key and public key file failed", e);
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException covers decryption failures as well as keystore and factory
            // errors.
            LOGGER.error("decrypt keystore and truststore failed", e);
        }
        return null;
    }

    /**
     * get truststore from truststore path
     *
     * @param parentDir factor path
     * @return trust manager factory
     */
    public static TrustManagerFactory getTruststoreFromTruststorePath(String parentDir) {
        // Same pattern as the keystore loader: both the file and its password file are required.
        String truststorePath = getPath(getStringValueByName(SSL_CLIENT_TRUSTSTORE, ""), parentDir);
        String truststorePassPath = getPath(getStringValueByName(SSL_CLIENT_TRUSTSTORE_PWD_PATH, ""), parentDir);
        if (StringUtils.isAnyEmpty(truststorePath, truststorePassPath)) {
            return null;
        }
        LOGGER.debug("load truststore from truststore path \"{}\"", truststorePath);
        if (StringUtils.isNoneEmpty(truststorePath, truststorePassPath)) {
            try {
                // The truststore password is also the decrypted contents of its password file.
                return CertKeyStoreUtils.loadTrustStore(truststorePath,
                        CryptoUtil.decrypt(getPassByPath(truststorePassPath)));
            } catch (IOException | GeneralSecurityException e) {
                LOGGER.error("load truststore failed", e);
                return null;
            }
        }
        return null;
    }

    /**
     * get truststore from trust cert path
     *
     * @param parentDir factor path
     * @return trust manager factory
     */
    public static TrustManagerFactory getTruststoreFromCertPath(String parentDir) {
        // Only a certificate path is needed; this source has no password file.
        String trustCertPath = getPath(getStringValueByName(SSL_CLIENT_TRUST_CERT_PATH, ""), parentDir);
        if (StringUtils.isEmpty(trustCertPath)) {
            return null;
        }
        LOGGER.debug("load truststore from certificate path \"{}\"", trustCertPath);

        // Each call makes a fresh random password for the in-memory truststore. The password is
        // not kept anywhere in this code, and TrustManagerFactory.init(KeyStore) takes none.
        byte[] randomPass = RandomUtil.getRandomBytes(RANDOM_PASS_LENGTH);
        String trustPass = Base64.getEncoder().encodeToString(randomPass);
        try {
            KeyStore truststore = CertKeyStoreUtils.loadPublicCertAsTruststore(trustCertPath, trustPass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(truststore);
            return tmf;
        } catch (IOException e) {
            LOGGER.error("load private key and public key file failed", e);
        } catch (GeneralSecurityException e) {
            LOGGER.error("decrypt keystore and truststore failed", e);
        }
        return null;
    }

    /**
     * Paths starting with File.separator are kept as they are; other paths are joined to the
     * parent. For example, parent /opt/sec and client.jks give /opt/sec/client.jks, and parent
     * "classpath:" gives classpath:/client.jks on Unix.
     */
    private static String getPath(String path, String parentPath) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        return path.startsWith(File.separator) ? path : parentPath + File.separator + path;
    }

    /**
     * Returns "" for an empty path or a read failure; errors are logged, not thrown.
     */
    private static String getPassByPath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            LOGGER.error("password file path is empty");
            return "";
        }
        try {
            if (filePath.startsWith(SdkConst.CLASSPATH_PREFIX)) {
                // Removes "classpath:" and any slashes after it, so "classpath:/pwd.txt" becomes
                // "pwd.txt"; ClassLoader.getResourceAsStream expects names without a leading
                // slash.
                String newPath = filePath.replaceAll("(classpath:)/*", "").trim();
                try (InputStream inputStream = SslCommonUtil.class.getClassLoader().getResourceAsStream(newPath)) {
                    // A missing resource gives a null stream; turning it into an IOException
                    // routes it to the catch below, which returns "".
                    if (Objects.isNull(inputStream)) {
                        throw new IOException("input stream is null");
                    }
                    // Trimming drops a trailing newline from the password file.
                    return new String(UsIOUtils.toByteArray(inputStream), StandardCharsets.UTF_8).trim();
                }
            }
            // Any path without the classpath prefix is read from the file system.
            return new String(Files.readAllBytes(UsFileLiteUtils.getFile(filePath).toPath()),
                    StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LOGGER.error("load file from path {} failed", filePath, e);
            return "";
        }
    }
}
