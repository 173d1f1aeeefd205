package com.huawei.mateinfo.ipa.common.utils;

import com.huawei.mateinfo.ipa.common.legacy.encrypt.CryptoUtilFacade;
import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts and decrypts configuration values with the local key store ({@link SecureFacade}); the
 * cipher text is hex. Without a key path the agent's key store is used: the "agent/config/encrypt"
 * directory under the {@code agent.home} system property.
 */
public final class PasswordUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordUtil.class);

    /**
     * Length of every generateRandomPassword result.
     */
    private static final int RANDOM_PASSWORD_LENGTH = 16;

    private PasswordUtil() {
    }

    public static String encrypt(String plain) {
        return encrypt(plain, getDefaultKeyPath());
    }

    /**
     * @param plain   text to encrypt; null or empty is returned as is
     * @param keyPath top directory of the key store
     * @return hex cipher text
     * @throws IllegalStateException when the key store cannot encrypt
     */
    public static String encrypt(String plain, String keyPath) {
        // Empty stays empty, so unset values are never turned into cipher text; decrypt mirrors
        // this.
        if (StringUtils.isEmpty(plain)) {
            return plain;
        }
        byte[] cipher = SecureFacade.encrypt(plain.getBytes(StandardCharsets.UTF_8), keyPath);
        // Unlike decrypt, a failure throws instead of handing back the input, so plain text is
        // never returned in place of cipher text.
        if (cipher == null) {
            LOGGER.error("Failed to encrypt with the local key store.");
            throw new IllegalStateException("Failed to encrypt with the local key store.");
        }
        // Hex so the value fits a text file; each cipher byte becomes two characters.
        return new String(SecureFacade.encodeHex(cipher));
    }

    public static String decrypt(String cipher) {
        return decrypt(cipher, getDefaultKeyPath());
    }

    /**
     * @param cipher  hex cipher text made by {@link #encrypt(String, String)}
     * @param keyPath top directory of the key store
     * @return the plain text; the input itself when it cannot be decrypted
     */
    public static String decrypt(String cipher, String keyPath) {
        if (StringUtils.isEmpty(cipher)) {
            return cipher;
        }
        try {
            // An IllegalArgumentException from here is taken as input that is not hex.
            byte[] cipherBytes = SecureFacade.decodeHex(cipher.toCharArray());
            byte[] plain = SecureFacade.decrypt(cipherBytes, keyPath);
            // The key store hands back its input unchanged when it cannot decrypt.
            if (plain == cipherBytes) {
                LOGGER.error("Failed to decrypt with the local key store.");
                // The caller cannot tell this from a value that was never encrypted.
                return cipher;
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Failed to decrypt, the value is not hex.");
            return cipher;
        }
    }

    /**
     * @return a random password of 16 letters, digits and special characters
     */
    public static String generateRandomPassword() {
        return new String(CryptoUtilFacade.generateRandomPasswordForManMachineInterface(RANDOM_PASSWORD_LENGTH));
    }

    private static String getDefaultKeyPath() {
        // With agent.home "/opt/ipa" on Linux this is "/opt/ipa/agent/config/encrypt"; an unset
        // property yields a path starting with "null".
        return System.getProperty("agent.home") + File.separator + "agent" + File.separator + "config"
                + File.separator + "encrypt";
    }
}
