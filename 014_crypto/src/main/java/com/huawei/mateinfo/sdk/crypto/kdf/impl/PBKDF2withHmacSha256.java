/*
 * Derives key bytes with PBKDF2 over HMAC-SHA256, and checks a stored value by deriving again from
 * the same inputs. kdf rejects an empty password or salt and any salt under 16 bytes, then asks
 * the JCA for the key and returns its encoded bytes; validate calls kdf and compares the result
 * with the expected bytes.
 */
package com.huawei.mateinfo.sdk.crypto.kdf.impl;

import com.huawei.mateinfo.sdk.crypto.exception.KdfException;
import com.huawei.mateinfo.sdk.crypto.kdf.KDF;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2Withhmacsha256 implements
 */

public class PBKDF2withHmacSha256 implements KDF {

    /**
     * Alogrthym of KDF.
     * - PBKDF2WithHmacSHA256
     */
    private static final String ALGRITHM = "PBKDF2WithHmacSHA256";

    /**
     * Implement the function validate() with the interface KDF.
     * - validate()
     * The hash is derived again with the iteration count and output length given.
     */
    @Override
    public boolean validate(byte[] data, byte[] salt, int iterationCount, int outputLength, byte[] compareMac)
            throws KdfException {
        byte[] testHash = kdf(data, salt, iterationCount, outputLength);

        // Seeding diff with the XOR of the lengths makes any length mismatch fail, e.g. 32 ^ 31 =
        // 63.
        int diff = compareMac.length ^ testHash.length;
        // The loop has no early exit, so run time does not depend on where the first differing
        // byte lies.
        for (int i = 0; i < compareMac.length && i < testHash.length; i++) {
            diff |= compareMac[i] ^ testHash[i];
        }

        return diff == 0;
    }



    /**
     * Implement the function kdf() with the interface KDF.
     * - kdf()
     */
    @Override
    public byte[] kdf(byte[] data, byte[] salt, int iterationCount, int outputLength) throws KdfException {

        try {
            if (null == data || 0 == data.length) {
                throw new KdfException("Data is null.Please assigned a legal Data.");
            }

            if (null == salt || 0 == salt.length) {
                throw new KdfException("Salt is null.Please assigned a legal Salt.");
            }

            // A 15-byte salt throws here and a 16-byte salt is accepted.
            if (salt.length < 16) {
                throw new KdfException("Salt must more than 16.");
            }

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGRITHM);

            // PBEKeySpec takes its key length in bits, so an outputLength of 256 yields 32 bytes.
            KeySpec keySpec = new PBEKeySpec(EncoderUtils.encodeHex(data), salt, iterationCount, outputLength);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            // Checked JCA exceptions are rethrown as KdfException with a message only.
            throw new KdfException("No Such Algorithm.");
        } catch (InvalidKeySpecException e) {
            throw new KdfException("Invalid KeySpec.");
        }
    }


}
