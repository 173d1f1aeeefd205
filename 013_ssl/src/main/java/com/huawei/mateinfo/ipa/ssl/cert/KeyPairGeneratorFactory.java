/*
 * Hands out KeyPairGenerator instances from a single shared factory, each initialized with the
 * requested key size and a UsSecureRandom source.
 */
package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.us.common.random.UsSecureRandom;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class KeyPairGeneratorFactory {

    /**
     * Eagerly created sole instance, reached through getInstance().
     */
    private static final KeyPairGeneratorFactory INSTANCE = new KeyPairGeneratorFactory();

    private KeyPairGeneratorFactory() {
    }

    public static KeyPairGeneratorFactory getInstance() {
        return INSTANCE;
    }

    public KeyPairGenerator createKeyPairGenerator() {
        // Default generator: RSA with 2048-bit keys.
        return createKeyPairGenerator("RSA", 2048);
    }

    /**
     * An unknown algorithm name is rethrown as IllegalArgumentException carrying the cause; a new
     * generator is built on every call.
     */
    public KeyPairGenerator createKeyPairGenerator(String algorithm, int keySize) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
            keyPairGenerator.initialize(keySize, UsSecureRandom.getInstance());
            return keyPairGenerator;
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalArgumentException("Failed to create KeyPairGenerator", ex);
        }
    }
}
