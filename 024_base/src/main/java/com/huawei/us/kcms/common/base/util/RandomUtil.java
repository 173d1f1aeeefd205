/*
 * Produces random identifiers and bytes, the bytes from one lazily built deterministic random bit
 * generator.
 */
package com.huawei.us.kcms.common.base.util;

import com.huawei.us.kcms.common.base.exception.RandomException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomUtil {

    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static SecureRandom SECURE_RANDOM;

    private static final int CIPHER_LEN = 256;

    private static final int ENTROPY_BITS_REQUIRED = 384;

    private RandomUtil() {
    }

    private static final Logger logger = LoggerFactory.getLogger(RandomUtil.class);

    /**
     * Uses the JDK's own UUID randomness, not the generator kept in this class.
     */
    public static String generateUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds an AES counter-mode generator with a 256-bit key, seeded from the platform's strong
     * SecureRandom and requiring 384 entropy bits per seed; prediction resistance makes it reseed
     * on each request, and a null nonce with no forced reseed is passed to buildCTR.
     */
    public static SecureRandom getInstance() throws NoSuchAlgorithmException {
        if (null == SECURE_RANDOM) {
            SecureRandom source = SecureRandom.getInstanceStrong();
            boolean predictionResistant = true;
            BlockCipher cipher = new AESEngine();
            byte[] nonce = null;
            boolean reSeed = false;

            SECURE_RANDOM = new SP800SecureRandomBuilder(source, predictionResistant)
                    .setEntropyBitsRequired(ENTROPY_BITS_REQUIRED)
                    .buildCTR(cipher, CIPHER_LEN, nonce, reSeed);
        }
        return SECURE_RANDOM;

    }

    public static byte[] getRandomBytes(int length) {
        // Zero or negative lengths are rejected before any generator is created.
        if (length < 1) {
            throw new IllegalArgumentException("random length must larger than 0");
        }

        byte[] result = new byte[length];
        SecureRandom secureRandom;
        try {
            secureRandom = RandomUtil.getInstance();
        } catch (NoSuchAlgorithmException e) {
            logger.error("RandomUtils create SecureRandom Error", e);
            throw new RandomException("RandomUtils create SecureRandom Error", e);
        }
        secureRandom.nextBytes(result);

        return result;
    }

}
