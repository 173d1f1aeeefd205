package com.huawei.mateinfo.sdk.crypto.encrypt.kms;

import com.huawei.us.kms.sdk.KmsSdkTool;

import java.nio.charset.StandardCharsets;

/**
 * Static wrapper over KmsSdkTool. It cannot be instantiated.
 */
public final class KmsEncryptBiz {

    /**
     * Constructor.
     */
    private KmsEncryptBiz() {
    }

    /**
     * KMS Encrypt
     *
     * @param keyAlias The encrypt key alias in KMS.
     * @param plainText The clear data to be encrypted.
     * @return The cypher data of the clear text.
     */
    public static String encrypt(String keyAlias, String plainText) {
        return KmsSdkTool.encrypt(keyAlias, plainText);
    }

    /**
     * KMS Encrypt
     *
     * @param keyAlias The encrypt key alias in KMS.
     * @param plainByte The clear data to be encrypted in byte array.
     * @return The cypher data of the clear text in byte array.
     */
    public static byte[] encrypt(String keyAlias, byte[] plainByte) {
        // The bytes pass through an ISO-8859-1 String (one char per byte), so any binary data
        // round-trips.
        return KmsSdkTool.encrypt(keyAlias, new String(plainByte, StandardCharsets.ISO_8859_1))
            .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * KMS Decrypt
     *
     * @param cipherText The cypher data to be decrypted.
     * @return The clear text data.
     */
    public static String decrypt(String cipherText) {
        return KmsSdkTool.decrypt(cipherText);
    }

    /**
     * KMS Decrypt
     *
     * @param cipherByte The cypher data to be decrypted in byte array.
     * @return The clear text data in byte array.
     */
    public static byte[] decrypt(byte[] cipherByte) {
        // The cipher bytes must be the UTF-8 form of the text returned by the String encrypt; the
        // plain text maps back to bytes one char per byte, as in encrypt(String, byte[]).
        return KmsSdkTool.decrypt(new String(cipherByte, StandardCharsets.UTF_8))
            .getBytes(StandardCharsets.ISO_8859_1);
    }
}
