package com.huawei.mateinfo.ipa.common.legacy.utils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Key material helpers of the local key store: hex coding, random bytes, key files and clearing
 * keys from memory.
 */
public final class KeyUtils {
    /**
     * One SecureRandom shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyUtils() {
    }

    /**
     * @return lowercase hex characters, two per byte
     */
    public static char[] encodeHex(byte[] data) {
        // Example: bytes {0x0f, 0xa0} give "0fa0".
        return Hex.encodeHex(data);
    }

    /**
     * @param data hex characters (either case)
     * @return the decoded bytes
     * @throws IllegalArgumentException when the characters are not hex or odd in number
     */
    public static byte[] decodeHex(char[] data) {
        try {
            // Example: "abc" fails because the count is odd, and "zz" fails because it is not hex.
            return Hex.decodeHex(data);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("Invalid hex data.", e);
        }
    }

    /**
     * @return length bytes from a SecureRandom
     */
    public static byte[] randomByte(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Writes a key material file (UTF-8), replacing its content.
     *
     * @throws IOException when the data is empty or the file cannot be written
     */
    public static void writeStringToFile(File file, String data) throws IOException {
        com.huawei.mateinfo.sdk.crypto.utils.KeyUtils.writeStringToFile(file, data);
    }

    /**
     * Overwrites a key with zeros.
     *
     * @param key key bytes, may be null
     * @return the cleared array, so callers can write {@code key = clearKeyMemory(key)}
     */
    public static byte[] clearKeyMemory(byte[] key) {
        if (key != null) {
            // A null key is left as null. Otherwise the same array is zeroed in place and
            // returned.
            Arrays.fill(key, (byte) 0);
        }
        return key;
    }
}
