package com.huawei.us.kms.crypto;

import com.huawei.us.kms.cipher.KmsCoreCipherText;

import lombok.NonNull;

/**
 * Contract for symmetric encryption whose output carries its own IV, so decrypt needs no extra
 * input.
 */
public interface IEncryptor {
    /**
     * Encrypt plainText in bytes
     *
     * @param plainTextInByte plain text in bytes
     * @return KmsCipherText kms core cipher text
     */
    KmsCoreCipherText encrypt(@NonNull byte[] plainTextInByte);

    /**
     * Decrypt to original plainText of type byte[]
     *
     * @param kmsCoreCipherText kms core cipher text
     * @return plainText in bytes
     */
    byte[] decrypt(@NonNull KmsCoreCipherText kmsCoreCipherText);
}
