package com.huawei.mateinfo.ipa.common.legacy.crypto;

/**
 * Crypto Interface
 */
public interface Crypto {
    /**
     * Encrypts the byte array
     *
     * @param plainByteArray data that need to be encrypted
     * @param key            use the key to encrypt the data
     * @return byte[]
     */
    byte[] encrypt(byte[] plainByteArray, byte[] key);

    /**
     * Decrypts the byte array
     *
     * @param cipherByteArray data that need to be decrypted
     * @param key             use the key to decrypt data
     * @return byte[]
     */
    byte[] decrypt(byte[] cipherByteArray, byte[] key);

}
