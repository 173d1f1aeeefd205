/*
 * Public string-in, string-out entry point for encrypting and decrypting with working keys.
 * Encryption builds a WorkingKeyIdentifier from the local namespace and an alias, encrypts through
 * NoDekSdkEncryptorImpl and turns the resulting model into a string with
 * GeneralCipherTextConverter. Decryption parses that string back to a model and hands it to
 * GenericSdkDecryptor, falling back to USEncryptor when the format is not recognised. Overloads
 * without an algorithm use the default algorithm chain from KmsCoreConfigUtil, and batch overloads
 * run the single-item method on each element in order.
 */
package com.huawei.us.kms.sdk.crypto;

import com.huawei.us.common.crypto.USEncryptor;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.convertor.GeneralCipherTextConverter;
import com.huawei.us.kms.sdk.crypto.ciphertextv2.NoDekSdkEncryptorImpl;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.errors.EncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述: SDK对外加解密接口
 */
public final class KmsSdkEncryptor {
    private static final Logger log = LoggerFactory.getLogger(KmsSdkEncryptor.class);

    /**
     * 功能描述: 用指定keyAlias对应工作密钥对明文plainText进行加密
     * @param  keyAlias       工作密钥别名
     * @param  plainText      明文
     * @return java.lang.String 密文
     */
    public static String encrypt(String keyAlias, String plainText) {
        return encrypt(keyAlias, plainText, KmsCoreCommonUtil.getAlgChainString(KmsCoreConfigUtil.getDefaultCryptoAlgConfig()));
    }

    /**
     * 功能描述: 用指定keyAlias对应工作密钥对批量明文plainText进行加密
     * @param  keyAlias             工作密钥别名
     * @param  plainTextArray       明文数组
     * @return java.lang.String[] 密文
     */
    public static String[] encrypt(String keyAlias, String[] plainTextArray) {
        return encrypt(keyAlias, plainTextArray, KmsCoreCommonUtil.getAlgChainString(KmsCoreConfigUtil.getDefaultCryptoAlgConfig()));
    }

    /**
     * 功能描述: 用指定keyAlias对应工作密钥对明文plainText进行加密，可指定算法
     * @param  keyAlias       工作密钥别名
     * @param  plainText      明文
     * @param  algorithmName  算法名称
     * @return java.lang.String 密文
     */
    public static String encrypt(String keyAlias, String plainText, String algorithmName) {
        // 若keyAlias为空，使用默认的工作密钥别名
        keyAlias = StringUtils.isEmpty(keyAlias) ? "kms_default" : keyAlias;
        // No ID or version is set here, so the key is identified by namespace and alias alone.
        WorkingKeyIdentifier workingKeyIdentifier = WorkingKeyIdentifier.builder()
            .namespace(ResourceUtil.getLocalNamespace())
            .alias(keyAlias)
            .build();

        // The model returned by the encryptor is serialised so that decrypt can later parse it
        // back with the same converter.
        ICipherText cipherText = NoDekSdkEncryptorImpl.getInstance().encrypt(workingKeyIdentifier, plainText, algorithmName);
        return GeneralCipherTextConverter.buildCipherText(cipherText);
    }

    /**
     * 功能描述: 用指定keyAlias对应工作密钥对批量明文进行加密，可指定算法
     * @param  keyAlias            工作密钥别名
     * @param  plainTextArray      明文数组
     * @param  algorithmName       算法名称
     * @return java.lang.String[]   密文
     */
    public static String[] encrypt(String keyAlias, String[] plainTextArray, String algorithmName) {
        // A null or zero-length array is rejected before any work; each element then goes through
        // the single-item overload, so an empty alias still falls back to "kms_default" and an
        // exception on one element stops the whole batch with no partial result.
        if (ArrayUtils.isEmpty(plainTextArray)) {
            throw new IllegalArgumentException("plainTextArray is empty");
        }

        return Arrays.stream(plainTextArray)
                .map(e -> encrypt(keyAlias, e, algorithmName))
                .toArray(String[]::new);
    }

    /**
     * 功能描述: 解密密文字符串
     * @param strCipher           密文字符串内容
     * @return java.lang.String   明文
     */
    public static String decrypt(String strCipher) {
        // Null and "" are both rejected with error code 0106.
        if (StringUtils.isEmpty(strCipher)) {
            throw new KmsException("0106", "DecryptError: strCipher is empty");
        }
        ICipherText cipherText = GeneralCipherTextConverter.parseCipherText(strCipher);
        // A null parse result means the string matches no known ciphertext format.
        if (Objects.isNull(cipherText)) {
            // 无法识别的密文格式，尝试按USEncryptor加密形式解密
            log.debug("unrecognized cipher format, try to use USEncryptor to decrypt");
            String plainText = decryptByUSEncryptor(strCipher);
            // An empty result counts as failure because decryptByUSEncryptor returns "" when
            // USEncryptor throws; as a consequence a ciphertext whose plaintext is empty also ends
            // in this exception.
            if (StringUtils.isEmpty(plainText)) {
                throw new KmsException("none of decrypter can decrypt this cipher text, please check it");
            }
            return plainText;
        }

        return GenericSdkDecryptor.decrypt(cipherText);
    }

    /**
     * Only EncryptionException is caught and turned into ""; other exceptions from USEncryptor
     * propagate to the caller.
     */
    private static String decryptByUSEncryptor(String cipherText) {
        try {
            return USEncryptor.decrypt(cipherText);
        } catch (EncryptionException e) {
            log.debug("cipher text decrypted by USEncryptor failed");
        }
        return StringUtils.EMPTY;
    }

    /**
     * 功能描述: 批量解密密文
     * @param  rawCipherArray       密文
     * @return java.lang.String[]   明文
     */
    public static String[] decrypt(String[] rawCipherArray) {
        // Same rule as batch encryption: null or empty input is rejected, and a failure on any
        // element aborts the whole batch.
        if (ArrayUtils.isEmpty(rawCipherArray)) {
            throw new IllegalArgumentException("rawCipherArray is empty");
        }
        return Arrays.stream(rawCipherArray)
                .map(KmsSdkEncryptor::decrypt)
                .toArray(String[]::new);
    }

}
