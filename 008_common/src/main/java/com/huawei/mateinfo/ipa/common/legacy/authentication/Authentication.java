package com.huawei.mateinfo.ipa.common.legacy.authentication;

import java.nio.charset.StandardCharsets;

/**
 * Authentication Interface
 */
public interface Authentication {
    /**
     * get the cipher key
     *
     * @param password the original password, byte[]
     * @param salt     the authentication salt, byte[]
     * @return byte[]
     */
    byte[] getKey(byte[] password, byte[] salt);

    /**
     * validate the original password
     *
     * @param originalPassword the original password
     * @param storedPassword   the cipher password after introduction of key
     * @param salt             the authentication salt
     * @return boolean
     */
    boolean validatePassword(byte[] originalPassword, byte[] storedPassword, byte[] salt);

    /**
     * merge returns byte[]
     *
     * @param algorithmNo the algorithm no in table
     * @param salt        the saltIndex
     * @param cipher      the cipher data
     * @return byte[] ,the merged result
     */
    default byte[] merge(int algorithmNo, byte[] salt, byte[] cipher) {
        // The record header is 3 ASCII digits then a 16-byte salt field, e.g. algorithmNo 2 with
        // an 8-byte salt gives "002", 8 zero bytes, the salt, then the cipher.
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes(StandardCharsets.UTF_8);
        // Digits are right-aligned over ASCII zeros, so algorithmNo must have at most 3 digits or
        // the copy throws.
        byte[] fullAlgorithmNo = new byte[]{0x30, 0x30, 0x31};
        System.arraycopy(shortAlgorithmNo, 0,
                fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length, shortAlgorithmNo.length);
        // The salt is right-aligned in a zero-filled 16-byte field; a salt longer than 16 bytes
        // makes the copy throw.
        byte[] fullIndex = new byte[16];
        System.arraycopy(salt, 0,
                fullIndex, fullIndex.length - salt.length, salt.length);
        byte[] result = new byte[fullAlgorithmNo.length + fullIndex.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(fullIndex, 0, result, fullAlgorithmNo.length, fullIndex.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length + fullIndex.length, cipher.length);
        return result;
    }

}
