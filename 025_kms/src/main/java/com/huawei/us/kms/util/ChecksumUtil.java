package com.huawei.us.kms.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SHA-256 integrity check over the IV followed by the cipher content.
 */
public class ChecksumUtil {

    private static final Logger log = LoggerFactory.getLogger(ChecksumUtil.class);

    private static final String DEFAULT_HASH_ALG = "SHA-256";

    /**
     * generate the checksum of iv + cipherContent
     *
     * @param cipherIv      iv
     * @param cipherContent cipher
     * @return generated checksum
     */
    public static byte[] generateChecksum(byte[] cipherIv, byte[] cipherContent) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(DEFAULT_HASH_ALG);
            // The IV is hashed before the content, so callers must keep this order when verifying.
            messageDigest.update(cipherIv);
            messageDigest.update(cipherContent);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no hash algorithm found");
        }
    }

    /**
     * verify the new generated checksum is equal to original checksum
     *
     * @param cipherIv    iv bytes of the verified cipher
     * @param cipherContent   cipher content bytes of the verified cipher
     * @param checksum    original checksum
     * @return if equal is true, else is false
     */
    public static boolean isChecksumValid(byte[] cipherIv, byte[] cipherContent, byte[] checksum) {
        byte[] newChecksum = generateChecksum(cipherIv, cipherContent);
        // Arrays.equals returns false for a null stored checksum rather than throwing.
        return Arrays.equals(newChecksum, checksum);
    }
}
