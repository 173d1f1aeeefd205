package com.huawei.us.common.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Source of strong random numbers for keys, serial numbers and TLS.
 */
public final class UsSecureRandom {
    /**
     * NIST SP 800-90A deterministic random bit generator, seeded by the platform and never blocking.
     */
    private static final String ALGORITHM = "DRBG";

    private UsSecureRandom() {
    }

    /**
     * Creates a new strong random number generator.
     *
     * @return the generator
     * @throws NoSuchAlgorithmException if the platform has no DRBG
     */
    public static SecureRandom getInstance() throws NoSuchAlgorithmException {
        // Each call returns a new instance. A platform without DRBG fails here; no other algorithm
        // is tried.
        return SecureRandom.getInstance(ALGORITHM);
    }
}
