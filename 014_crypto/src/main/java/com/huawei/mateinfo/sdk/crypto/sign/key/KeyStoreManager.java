/*
 * Supplies signing material: it decrypts the keystore password held encrypted in an environment
 * variable, loads a JKS keystore from a path built from the directory KeyManagerV4 reports, and
 * reads the signing certificate or private key from it. Nothing is cached, so each public lookup
 * decrypts the password and reads and parses the keystore file again. Exceptions caught along the
 * way surface as SignException.
 */
package com.huawei.mateinfo.sdk.crypto.sign.key;

import com.huawei.mateinfo.sdk.crypto.encrypt.DecryptUtils;
import com.huawei.mateinfo.sdk.crypto.encrypt.key.KeyManagerV4;
import com.huawei.mateinfo.sdk.crypto.exception.AlgorithmException;
import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.exception.KeyException;
import com.huawei.mateinfo.sdk.crypto.exception.SignException;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;
import com.huawei.us.common.file.UsFileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 获取公私钥工具类
 * </p>
 */

public abstract class KeyStoreManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreManager.class.getName());

    /**
     * 获取签名证书
     *
     * @return Certificate 对象
     * @throws SignException 密钥异常
     */
    public static Certificate getSignCertificate() throws SignException {
        // The keystore is loaded and its stream closed before the lookup, so a missing file or
        // wrong password fails here rather than at getCertificate.
        KeyStore ks = getSignKeyStore();

        Certificate cert;
        try {
            cert = ks.getCertificate("mateinfo-sign");
        } catch (KeyStoreException e) {
            throw new SignException("Get certificate failure!");
        }

        // getCertificate returns null for an unknown alias; that case gets the same exception as a
        // keystore error, so callers never receive null.
        if (null == cert) {
            throw new SignException("Get certificate failure!");
        }

        return cert;
    }

    /**
     * 获取签名证书
     *
     * @param strCertAlias 证书别名
     * @return Certificate 对象
     * @throws SignException 密钥异常
     */
    public static Certificate getSignCertificateCa(String strCertAlias) throws SignException {
        // The keystore is loaded before the alias is checked, so a keystore failure is reported
        // even when the alias is also null or empty.
        KeyStore ks = getSignKeyStore();
 
	if (null == strCertAlias || 0 == strCertAlias.length()) {
            throw new SignException("Get certificate failure!");
        }
	
        Certificate cert;
        try {
            cert = ks.getCertificate(strCertAlias);
        } catch (KeyStoreException e) {
            throw new SignException("Get certificate failure!");
        }

        if (null == cert) {
            throw new SignException("Get certificate failure!");
        }

        return cert;
    }

    /**
     * 获取签名私钥
     *
     * @return 签名私钥
     * @throws SignException 密钥异常
     */
    public static PrivateKey getSignPrivateKey() throws SignException {
        // The same decrypted password unlocks both the keystore and the key entry, so the entry
        // must have been stored under the keystore password.
        byte[] pValue = getSignKeystorePwd();

        KeyStore ks = getSignKeyStore();

        PrivateKey key;
        try {
            key = (PrivateKey) ks.getKey("mateinfo-sign", new String(pValue, StandardCharsets.UTF_8)
                .toCharArray());
        } catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
            throw new SignException("Get private key failure!");
        }

        // getKey returns null when the alias has no entry; that becomes an exception so callers
        // never receive a null key.
        if (null == key) {
            throw new SignException("Get private key failure!");
        }

        return key;
    }

    /**
     * Concatenates the top directory and KeyConstant.SIGN_KEYSTORE with no separator inserted,
     * then hands the opened stream to getKeyStore, which closes it.
     */
    private static KeyStore getSignKeyStore() throws SignException {

        byte[] pValue = getSignKeystorePwd();

        String file;
        try {
            file = KeyManagerV4.getTopDir(null) + KeyConstant.SIGN_KEYSTORE;
        } catch (KeyException e) {
            // The KeyException message is carried over so the cause of the directory lookup
            // failure stays visible.
            throw new SignException(e.getMessage());
        }

        InputStream in;

        try {
            in = UsFileUtils.getFileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new SignException("Get file stream failure!");
        }

        return getKeyStore(in, pValue);
    }

    private static byte[] getSignKeystorePwd() throws SignException {
        // The variable holds ciphertext rather than the password; an unset or empty value fails
        // before any decryption is attempted.
        String pwdCipher = EnvironmentVarManager.getInstance().getEnvironmentValueByName(
            "SIGN_KEYSTORE_PASSWORD_ENC");

        if (null == pwdCipher || pwdCipher.isEmpty()) {
            throw new SignException("Get sign keystore password failure!");
        }

        try {
            // The decrypted password is returned as UTF-8 bytes, and callers turn it back into a
            // char array with the same charset.
            return DecryptUtils.INSTANCE.decrypt(pwdCipher).getBytes(StandardCharsets.UTF_8);
        } catch (KeyException | AlgorithmException | DecryptException e) {
            throw new SignException("Sign keystore password decrypt failure! cause:[" + e.getMessage() + "]");
        }
    }

    /**
     * 根据签名keyStore和密钥获取签名证书
     *
     * @param is      签名keyStore输入流
     * @param keyPwd  签名keyStore密钥的口令
     * @return 签名证书
     * @throws SignException 密钥异常
     */
    public static KeyStore getKeyStore(InputStream is, byte[] keyPwd) throws SignException {
        // The finally block closes the given stream whether loading succeeds or fails, so callers
        // hand over ownership here; a close failure is only logged and does not change the result.
        try {
            // The keystore type is fixed to JKS; a wrong password or unreadable file makes load
            // throw, and all such errors share one message.
            KeyStore ks = KeyStore.getInstance("jks");
            ks.load(is, new String(keyPwd, StandardCharsets.UTF_8).toCharArray());
            return ks;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new SignException("Load keystore failure!");
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGGER.error("Close keystore file stream failure!");
                }
            }
        }
    }
}
