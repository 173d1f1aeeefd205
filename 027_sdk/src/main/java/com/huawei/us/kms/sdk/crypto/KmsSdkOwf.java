/*
 * Computes one-way derivations of secrets: PBKDF password hashes through SecretKeyFactory and
 * iterated HMACs through Mac. Both static methods report bad input by logging and returning an
 * empty byte array rather than throwing, so callers must check the length of the result. doPbkdf
 * only warns, with a stack trace, when the iteration count or salt length falls below the
 * baseline, and still derives the key.
 */
package com.huawei.us.kms.sdk.crypto;

import com.huawei.us.kms.sdk.common.KmsSdkConst;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Classname KmsSdkOwf
 */
public class KmsSdkOwf {
    private static final Logger log = LoggerFactory.getLogger(KmsSdkOwf.class);

    @SuppressWarnings("all")
    private KmsSdkOwf() {
        // do nothing
    }

    /**
     *
     * @param password 明文密码
     * @param salt 盐值
     * @param iterationCount 迭代次数
     * @param keyLength 密钥长度
     * @param algName 算法名
     * @return 加盐哈希密码，限定返回长度
     */
    public static byte[] doPbkdf(String password, byte[] salt, int iterationCount, int keyLength, String algName) {
        // Null and empty password or salt both return an empty array.
        if (StringUtils.isEmpty(password) || ArrayUtils.isEmpty(salt)) {
            log.error("plaintext or salt is null");
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        if (iterationCount < 0) {
            log.error("iteration count illegal: {}", iterationCount);
            return ArrayUtils.EMPTY_BYTE_ARRAY;

        }

        // Logged with a new RuntimeException to record the caller's stack; derivation still runs,
        // so 1000 iterations are used as given.
        if (iterationCount < KmsSdkConst.KMS_PBKDF_ITERATION_COUNT_DEFAULT) {
            // 安全基线: 加盐哈希迭代次数不低于10000次
            log.error("iteration count smaller than 10000", new RuntimeException());
        }

        // A salt under 16 bytes is likewise only logged, then used.
        if (salt.length < 16) {
            // 安全基线: 加盐哈希的盐值不短于16个字节
            log.error("salt length smaller than 16 bytes", new RuntimeException());
        }

        if (keyLength < 0) {
            log.error("key length illegal, {}", keyLength);
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        PBEKeySpec pbeKeySpec;
        try {
            // Zero iteration count or key length passes the checks above, but PBEKeySpec rejects
            // non-positive values with IllegalArgumentException, which the catch below does not
            // handle. keyLength is in bits, so 256 yields a 32-byte result.
            pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, keyLength);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(algName);
            SecretKey secretKey = skf.generateSecret(pbeKeySpec);

            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // An unknown algName or an unusable spec ends in an empty array.
            log.error("calculate pbkdf password failed");
        }

        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * 迭代计算HMAC
     * @param plainText
     * @param workingKey
     * @param algorithm
     * @param iterCount
     * @return
     */
    public static byte[] genHmac(byte[] plainText, byte[] workingKey, String algorithm, int iterCount) {
        // iterCount counts extra rounds after the first, so 0 gives one HMAC and 2 gives three.
        if (iterCount < 0) {
            log.error("Iteration count must not less than 0");
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        if (ArrayUtils.isEmpty(plainText)) {
            log.error("The plaintext for HMAC is null");
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        // Checked before building the key because SecretKeySpec throws IllegalArgumentException on
        // an empty key, which the catch blocks below do not cover.
        if (ArrayUtils.isEmpty(workingKey)) {
            log.error("The working key for HMAC is null");
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        try {
            Mac hmac = Mac.getInstance(algorithm);
            // The same algorithm name serves as the key's algorithm label.
            hmac.init(new SecretKeySpec(workingKey, algorithm));

            hmac.update(plainText, 0, plainText.length);
            byte[] bytes = hmac.doFinal();  // 第一次HMAC运算
            hmac.reset();

            // Each round hashes the previous digest with the same key, so the output length is the
            // digest size, for example 32 bytes for HmacSHA256, whatever the plainText length.
            for (int i = 0; i < iterCount; i++) {
                // 从第二次HMAC运算开始
                hmac.update(bytes, 0, bytes.length);
                bytes = hmac.doFinal();
            }

            return bytes;
        } catch (NoSuchAlgorithmException e) {
            log.error("Can't find HMAC algorithm " + algorithm + "!");
        } catch (InvalidKeyException e) {
            log.error("Key for HMAC algorithm is invalid!");
        }

        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }
}
