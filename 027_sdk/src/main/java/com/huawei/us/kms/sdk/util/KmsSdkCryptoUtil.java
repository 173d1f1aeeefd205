/*
 * Encrypts and decrypts strings under a Base64-encoded working key, picking the cipher
 * configuration from an algorithm index and the key's bit length. Both methods build an encryptor
 * through the factory with the key status. They wipe the raw key and plaintext bytes in finally,
 * whether the operation returns or throws. Decrypt reads the index from the ciphertext itself, so
 * a round trip needs the same key and index on both sides.
 */
package com.huawei.us.kms.sdk.util;

import com.huawei.us.kcms.common.base.constant.CommonConst;
import com.huawei.us.kms.adapter.KmsCoreCipherTextAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.crypto.EncryptorFactory;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import javax.crypto.spec.SecretKeySpec;

public class KmsSdkCryptoUtil {

    private KmsSdkCryptoUtil() {}

    /**
     * 加密密钥
     *
     * @param plainKey 工作密钥明文
     * @param keyStat 工作密钥状态
     * @param plainText 待加密的密钥
     * @param algIndex 算法索引
     * @return 密钥密文
     */
    public static KmsCoreCipherText encrypt(String plainKey, WorkingKeyStatusEnum keyStat, String plainText,
        int algIndex) {
        // The key is decoded before the try block, so if decoding throws there is no key buffer to
        // wipe.
        byte[] rawKey = EncoderUtil.decodeFromBase64(plainKey);
        // Starts as null so the finally block can still reference it when an earlier step throws
        // before the plaintext is converted.
        byte[] plainBytes = null;
        try {
            // 根据算法索引和密钥长度获取算法配置
            CryptoAlgConfig cryptoAlgConfig =
                KmsCoreConfigUtil.getCryptoAlgConfigByIndex(algIndex, KmsCoreCommonUtil.byteLenToBitLen(rawKey.length));
            // The algorithm comes from the index and key bit length, e.g. 32 bytes gives 256 bits.
            IEncryptor iEncryptor = EncryptorFactory.createEncryptor(
                new SecretKeySpec(rawKey, cryptoAlgConfig.getAlgorithmName()), cryptoAlgConfig,
                keyStat);
            // Encrypt and decrypt both use the default charset, so decrypting returns the original
            // string.
            plainBytes = plainText.getBytes(CommonConst.DEFAULT_CHARSET);
            return iEncryptor.encrypt(plainBytes);
        } finally {
            // Runs on both the return path and the exception path, so key and plaintext bytes are
            // cleared once encryption finishes or fails.
            KmsCoreCommonUtil.cleanData(rawKey);
            KmsCoreCommonUtil.cleanData(plainBytes);
        }
    }

    /**
     * 解密密钥
     *
     * @param plainKey 工作密钥
     * @param keyStat 工作密钥状态
     * @param iCipherText 待解密的密钥
     * @return 密钥明文
     */
    public static String decrypt(String plainKey, WorkingKeyStatusEnum keyStat, ICipherText iCipherText) {
        byte[] rawKey = EncoderUtil.decodeFromBase64(plainKey);
        byte[] plainBytes = null;
        try {
            // The index stored in the ciphertext is paired with this key's length. A 16-byte key
            // gives 128 bits and a 32-byte key gives 256, so a key of a different length from the
            // one used to encrypt selects a different configuration.
            CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getCryptoAlgConfigByIndex(iCipherText.getAlgIndex(),
                KmsCoreCommonUtil.byteLenToBitLen(rawKey.length));
            IEncryptor encryptor = EncryptorFactory.createEncryptor(
                new SecretKeySpec(rawKey, cryptoAlgConfig.getAlgorithmName()), cryptoAlgConfig,
                keyStat);
            // The adapter turns the generic ciphertext into the core form that the encryptor's
            // decrypt accepts.
            plainBytes = encryptor.decrypt(KmsCoreCipherTextAdapter.convertToCoreCipherText(iCipherText));
            // 已知加密使用默认字符集
            return new String(plainBytes, CommonConst.DEFAULT_CHARSET);
        } finally {
            KmsCoreCommonUtil.cleanData(rawKey);
            KmsCoreCommonUtil.cleanData(plainBytes);
        }
    }
}
