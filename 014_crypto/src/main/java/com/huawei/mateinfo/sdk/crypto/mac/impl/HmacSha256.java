package com.huawei.mateinfo.sdk.crypto.mac.impl;

import com.huawei.mateinfo.sdk.crypto.exception.MacException;
import com.huawei.mateinfo.sdk.crypto.mac.Mac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Implement algrthym HmacSha256
 */
public class HmacSha256 implements Mac {

    /**
     * Define algrithym of Hmac, which use the Sha256 algrara as hash function.
     */
    private static final String ALGRITHM = "HmacSha256";


    /**
     * Implement the interface function mac()
     * @param data  The data to be calculated
     * @param key The key used
     *  @return The result of calculated
     * @throws MacException  MAC exception.
     */
    @Override
    public byte[] mac(byte[] data, byte[] key) throws MacException {

        // Output is the 32-byte HMAC-SHA256 of data under key.
        return this.hmacSha256(data, key);
    }

    /**
     * Implement the interface function validate()
     * @param data  The data to be verified
     * @param key The key of verify
     * @param compareMac the result to compare
     * @return  The status whether the verify is valid
     * @throws MacException  MAC exception.
     */
    @Override
    public boolean validate(byte[] data, byte[] key, byte[] compareMac) throws MacException {

        byte[] testHash = this.hmacSha256(data, key);

        // Unequal lengths leave a nonzero bit, so a truncated or extended MAC never passes.
        int diff = compareMac.length ^ testHash.length;
        for (int i = 0; i < compareMac.length && i < testHash.length; i++) {
            // All bytes are compared without early exit, keeping the time independent of the
            // position of the first differing byte.
            diff |= compareMac[i] ^ testHash[i];
        }

        return diff == 0;
    }


    /**
     * Implement the function of Hamc which using Sha256 algratram
     * @param data  The data to be calculated
     * @param key The key used
     * @return The result of calculated
     * @throws MacException  MAC exception.
     */
    private byte[] hmacSha256(byte[] data, byte[] key) throws MacException {

        try {
            // Empty data is rejected even though HMAC itself would accept it; validate then throws
            // rather than returning false.
            if (null == data || 0 == data.length) {
                throw new MacException("Data is null.Please assigned a legal Data.");
            }

            if (null == key || 0 == key.length) {
                throw new MacException("key is null.Please assigned a legal Salt.");
            }

            SecretKeySpec signingKey = new SecretKeySpec(key, ALGRITHM);
            // A new Mac instance is taken on each call, so this class holds no shared state
            // between threads.
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(ALGRITHM);
            mac.init(signingKey);

            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new MacException("No such algorithem!");
        } catch (InvalidKeyException e) {
            throw new MacException("Invalid KeySpec.");
        }
    }

}
