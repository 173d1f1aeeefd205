/*
 * Derives password keys with PBKDF2-HMAC-SHA256 through the JCA SecretKeyFactory and checks
 * passwords against them. getKey(password, salt) runs 10000 iterations for 256 bits and packs the
 * result with the inherited merge as algorithm 2. validatePassword recomputes the bare key with
 * the same settings and compares it with a stored one.
 */
package com.huawei.mateinfo.ipa.common.legacy.authentication.impl;

import com.huawei.mateinfo.ipa.common.legacy.authentication.PBKDF2;
import com.huawei.mateinfo.ipa.common.legacy.utils.KeyUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2WithHmacSHA256 class
 */
public class PBKDF2WithHmacSHA256 implements PBKDF2 {
    private static final Logger LOGGER = Logger.getLogger(PBKDF2WithHmacSHA256.class.getName());

    @Override
    public byte[] getKey(byte[] password, byte[] salt) {
        // With a 16-byte salt the record is 3 + 16 + 32 = 51 bytes; the salt must not exceed 16
        // bytes to fit merge's field.
        return merge(2, salt, getKey(password, salt, 10000, 256));
    }

    @Override
    public byte[] getKey(byte[] password, byte[] salt, int iterationCount,
                         int outputLength) {
        try {
            if (null == salt || 0 == salt.length) {
                LOGGER.log(Level.SEVERE, "Salt is null.Please assigned a legal Salt.");
                return new byte[0];
            }
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // The password bytes enter the key spec as their hex characters.
            KeySpec keySpec = new PBEKeySpec(KeyUtils.encodeHex(password), salt, iterationCount, outputLength);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.SEVERE, "No Such Algorithm.");
            return new byte[0];
        } catch (InvalidKeySpecException e) {
            LOGGER.log(Level.SEVERE, "Invalid KeySpec.");
            return new byte[0];
        }
    }

    @Override
    public boolean validatePassword(byte[] originalPassword, byte[] storedPassword, byte[] salt) {
        byte[] testHash = getKey(originalPassword, salt, 10000, 256);
        // Seeding diff with the XOR of the lengths makes a length mismatch fail on its own; for
        // example, an empty result for a missing salt against 32 stored bytes gives 32. The loop
        // then visits every common byte without stopping early.
        int diff = storedPassword.length ^ testHash.length;
        for (int i = 0; i < storedPassword.length && i < testHash.length; i++) {
            diff |= storedPassword[i] ^ testHash[i];
        }
        return diff == 0;
    }
}
