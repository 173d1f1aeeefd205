package com.huawei.mateinfo.ipa.common.legacy.crypto.impl;

import com.huawei.mateinfo.ipa.common.legacy.crypto.Crypto;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AES-CBC with PKCS#5 padding (AES-128 or AES-256 by the key length); the cipher text is the
 * random 16-byte IV followed by the encrypted data. Failures give null.
 */
public class AES implements Crypto {
    private static final Logger LOGGER = Logger.getLogger(AES.class.getName());

    /**
     * The same transformation is used to encrypt and decrypt, so cipher text made elsewhere must
     * use AES-CBC with PKCS#5 padding.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5PADDING";

    private final com.huawei.mateinfo.sdk.crypto.encrypt.impl.AES aes =
            new com.huawei.mateinfo.sdk.crypto.encrypt.impl.AES();

    @Override
    public byte[] encrypt(byte[] plainByteArray, byte[] key) {
        try {
            return aes.encrypt(plainByteArray, key, TRANSFORMATION);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "AES encrypt error: " + e.getMessage());
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] cipherByteArray, byte[] key) {
        try {
            return aes.decrypt(cipherByteArray, key, TRANSFORMATION);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "AES decrypt error: " + e.getMessage());
            return null;
        }
    }
}
