/*
 * Stand-in for the outside PSM key decryption library (com.huawei.us.psm.PsmKeyDecryptor), which
 * cannot be had here. It keeps the library's static calls and does the work with the JDK: the key
 * is derived from the root key file and the shared key file, the secret is AES-GCM protected.
 */
package com.huawei.us.psm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decrypts secrets (e.g. the operator secret key) with a key built from two key files: the root
 * key file gives the key material, the shared key file the salt (PBKDF2-HMAC-SHA256, 256 bits).
 * Ciphertext is Base64 of a 12-byte IV followed by the AES-GCM output. {@link #encrypt(String)} is
 * the matching side, used to make the material.
 */
public final class PsmKeyDecryptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PsmKeyDecryptor.class);

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int ITERATIONS = 10000;

    private static volatile SecretKey secretKey;

    private PsmKeyDecryptor() {
    }

    /**
     * Builds the decryption key from the two key files.
     *
     * @param rootKeyPath root key file
     * @param sharedKeyPath shared key file
     * @throws IOException a key file cannot be read, is empty, or the key cannot be derived
     */
    public static synchronized void initDecryptor(String rootKeyPath, String sharedKeyPath) throws IOException {
        String rootKey = new String(Files.readAllBytes(Paths.get(rootKeyPath)), StandardCharsets.UTF_8).trim();
        byte[] sharedKey = new String(Files.readAllBytes(Paths.get(sharedKeyPath)), StandardCharsets.UTF_8)
            .trim().getBytes(StandardCharsets.UTF_8);
        if (rootKey.isEmpty() || sharedKey.length == 0) {
            throw new IOException("key file is empty");
        }
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] raw = factory.generateSecret(new PBEKeySpec(rootKey.toCharArray(), sharedKey, ITERATIONS, 256))
                .getEncoded();
            secretKey = new SecretKeySpec(raw, "AES");
        } catch (GeneralSecurityException e) {
            throw new IOException("derive key failed", e);
        }
    }

    /**
     * Decrypts a ciphertext made by {@link #encrypt(String)} with the same key files.
     *
     * @param cipherText Base64 ciphertext
     * @return the plain text, or null when the decryptor is not initialised or the text does not
     *     decrypt
     */
    public static String decrypt(String cipherText) {
        SecretKey key = secretKey;
        if (key == null || cipherText == null) {
            LOGGER.error("decryptor not initialised or cipher text is null");
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(cipherText.trim());
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOGGER.error("decrypt failed: {}", e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Encrypts a text with the key of the last {@link #initDecryptor(String, String)}.
     *
     * @param plainText text to protect
     * @return Base64 ciphertext
     * @throws IllegalStateException the decryptor is not initialised or encryption fails
     */
    public static String encrypt(String plainText) {
        SecretKey key = secretKey;
        if (key == null) {
            throw new IllegalStateException("decryptor not initialised");
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
