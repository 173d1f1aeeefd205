/*
 * Encrypts and decrypts byte arrays with one secret key, building a fresh Cipher per call from the
 * transformation string derived from the algorithm config. Encryption draws a random 16-byte IV
 * and returns it with the cipher bytes in a KmsCoreCipherText. Decryption reads that IV back
 * through the same mode-dependent parameter spec. Key status gates both directions. Failures are
 * logged by exception class only and rethrown as KmsException 0029, and failed decryptions are
 * stretched to at least two seconds.
 */
package com.huawei.us.kms.crypto.impl;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

@Builder
@Slf4j
public class AesEncryptorImpl implements IEncryptor {
    /**
     * Set only through the Lombok builder and final, so the status cannot change for the life of
     * an encryptor.
     */
    private final SecretKey key;
    private final CryptoAlgConfig cryptoAlgConfig;
    private final WorkingKeyStatusEnum keyStatus;

    /**
     * Encrypt bytes to KmsCipherText
     *
     * @param plainTextInByte plain text in bytes
     * @return KmsCipherText kms core cipher text
     */
    @Override
    public KmsCoreCipherText encrypt(byte[] plainTextInByte) {
        // Only FULL_ACTIVE may encrypt; every other status, including null, fails with code 0008.
        if (!WorkingKeyStatusEnum.FULL_ACTIVE.equals(keyStatus)) {
            log.error("current key status is {}, not allowed for encryption", keyStatus);
            throw new KmsException("0008");
        }
        try {
            Cipher encryptor = Cipher.getInstance(KmsCoreCommonUtil.getAlgChainString(cryptoAlgConfig));
            // A new random IV on every call means encrypting the same bytes twice gives different
            // output.
            byte[] ivBytes = KmsCoreRandomUtil.generateBytes(16);
            AlgorithmParameterSpec ivSpec = getAlgParaSpec(ivBytes, cryptoAlgConfig.getMode());
            encryptor.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            // In GCM mode the output of doFinal includes the 128-bit tag, so cipherLength counts
            // it.
            byte[] cipherBytes = encryptor.doFinal(plainTextInByte);
            return KmsCoreCipherText.builder()
                    .cipherContent(cipherBytes)
                    .cipherIv(ivBytes)
                    .cipherLength(cipherBytes.length)
                    .build();
        } catch (NoSuchAlgorithmException
                | InvalidKeyException
                | InvalidAlgorithmParameterException
                | NoSuchPaddingException
                | BadPaddingException
                | IllegalBlockSizeException
                | RuntimeException e) {
            // The exception message is not logged, and callers see code 0029 whatever the cause.
            log.error("encryption failure: {}", e.getClass().getName());
            throw new KmsException("0029");
        }
    }


    /**
     * Decryption Implementation, with a defense for timing attack
     *
     * @param kmsCoreCipherText kms core cipher text
     * @return the original content in byte[]
     */
    @Override
    public byte[] decrypt(KmsCoreCipherText kmsCoreCipherText) {
        // Decryption is refused only for NOT_ACTIVE; any other status, including one that blocks
        // encryption, can still decrypt existing data.
        if (WorkingKeyStatusEnum.NOT_ACTIVE.equals(keyStatus)) {
            log.error("current key status is {}, not allowed for decryption", keyStatus);
            throw new KmsException("0009");
        }

        long start = System.nanoTime();
        boolean caughtException = false;

        // A null cipher text fails here, outside the try, so it is neither wrapped as 0029 nor
        // delayed.
        if (Objects.isNull(kmsCoreCipherText)) {
            throw new IllegalArgumentException("CipherText may arg not be null");
        }

        try {
            return doDecryption(key, kmsCoreCipherText);
        } catch (NoSuchPaddingException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException
                | RuntimeException e) {
            caughtException = true;
            log.error("decryption failed, {}", e.getClass().getName());
            throw new KmsException("0029");
        } finally {
            // The finally block runs after the catch has built its KmsException, so the error
            // reaches the caller only after the delay. Successful returns skip the delay because
            // caughtException stays false.
            defenseForTimingAttack(caughtException, start);
        }
    }

    /**
     * decryption processing method
     *
     * @param key               data key
     * @param kmsCoreCipherText cipher
     * @return plain text in bytes
     */
    private byte[] doDecryption(SecretKey key, KmsCoreCipherText kmsCoreCipherText)
            throws NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException {
        // Uses the same config and parameter-spec rules as encrypt, so a cipher text decrypts only
        // under the mode it was produced with.
        Cipher decryptor = Cipher.getInstance(KmsCoreCommonUtil.getAlgChainString(cryptoAlgConfig));
        AlgorithmParameterSpec iv = getAlgParaSpec(kmsCoreCipherText.getCipherIv(), cryptoAlgConfig.getMode());
        decryptor.init(Cipher.DECRYPT_MODE, key, iv);
        return decryptor.doFinal(kmsCoreCipherText.getCipherContent());
    }

    /**
     * This method intentionally sleeps if decryption failed to avoid timing attack
     *
     * @param caughtException caught exception
     * @param start           start time
     */
    private static void defenseForTimingAttack(boolean caughtException, long start) {
        // A failed call is padded so that its total time is at least two seconds, counted from the
        // start of decrypt.
        if (caughtException) {
            final long now = System.nanoTime();
            long elapsed = now - start;
            // at least two seconds, in nanoseconds
            long minDelay = 2L * 1000000000L;
            if (elapsed < minDelay) {
                // Example: if 123,456,789 ns have passed, nSecs is 1,876,543,211, which gives
                // millis 1876 and nanos 543,211. nanos is always below 1,000,000, inside
                // Thread.sleep's range.
                long nSecs = minDelay - elapsed;
                long millis = nSecs / 1000000L;
                long nanos = nSecs - millis * 1000000L;

                assert nanos >= 0L && nanos <= 2147483647L : "Nanosecs out of bounds; nanos = " + nanos;
                try {
                    // An interrupt only ends the sleep early and is logged, and the pending
                    // KmsException still propagates.
                    Thread.sleep(millis, (int) nanos);
                } catch (InterruptedException e) {
                    log.error("fatal error in decryption, {}", e.getMessage());
                }
            }
        }
    }

    private AlgorithmParameterSpec getAlgParaSpec(byte[] ivBytes, String cipherMode) {
        AlgorithmParameterSpec algParaSpec;
        // GCM uses the whole IV as its nonce with a 128-bit tag, while any other mode gets a plain
        // IvParameterSpec. The mode name is matched case-insensitively.
        if ("GCM".equalsIgnoreCase(cipherMode)) {
            // 128-bit authentication tag
            algParaSpec = new GCMParameterSpec(128, ivBytes, 0, ivBytes.length);
        } else {
            algParaSpec = new IvParameterSpec(ivBytes);
        }
        return algParaSpec;
    }
}
