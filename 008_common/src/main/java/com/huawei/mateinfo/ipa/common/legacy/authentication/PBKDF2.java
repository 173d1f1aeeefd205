package com.huawei.mateinfo.ipa.common.legacy.authentication;

/**
 * PBKDF2 Interface
 */
public interface PBKDF2 extends Authentication {
    /**
     * getKey method
     *
     * @param password       the original password
     * @param salt           the salt based on the index of the table
     * @param iterationCount the default value: 10000
     * @param outputLength   the derived key length in bits, default value: 256
     * @return byte[]
     */
    byte[] getKey(byte[] password, byte[] salt, int iterationCount, int outputLength);
}
