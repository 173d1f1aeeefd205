/*
 * Working key that is either wrapped by a parent key or loaded from Base64 plaintext. In the
 * wrapped form, the bytes are random when no cipher string is given, or unwrapped from it
 * otherwise. An encryptor on the parent lets getKeyCipher re-wrap them. Both constructors reject a
 * length mismatch with 0013.
 */
package com.huawei.us.kms.key;

import com.huawei.us.kms.adapter.KmsCoreCipherTextAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.crypto.EncryptorFactory;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.key.helper.KmsCoreWorkingKeyHelper;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;

import java.util.Objects;

import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@EqualsAndHashCode(callSuper = true)
@Data
public final class KmsCoreWorkingKey extends KmsCoreKeyBase {
    private final KmsCoreKeyBase depKey;
    private final IEncryptor workingKeyEncryptor;

    public KmsCoreWorkingKey(CryptoAlgConfig cryptoAlgConfig, WorkingKeyStatusEnum keyStatusEnum, KmsCoreKeyBase depKey, String keyCipher) {
        // The key comes from a static helper because nothing on the instance can be used before
        // super() returns.
        super(cryptoAlgConfig, keyStatusEnum, getSecretKey(cryptoAlgConfig, depKey, keyCipher));
        this.depKey = depKey;
        // The encryptor uses the parent's key, config and status, so getKeyCipher needs the parent
        // to be FULL_ACTIVE, whatever this key's own status is.
        this.workingKeyEncryptor = EncryptorFactory.createEncryptor(depKey.getSecretKey(), depKey.getCryptoAlgConfig(), depKey.getKeyStatus());
        checkPlainKeyLength(getSecretKey().getEncoded(), cryptoAlgConfig.getKeyLength());
    }

    /**
     * The random key length comes from cryptoAlgConfig, while the algorithm name comes from the
     * parent key's config.
     */
    private static SecretKeySpec getSecretKey(CryptoAlgConfig cryptoAlgConfig, KmsCoreKeyBase depKey, String keyCipher) {
        return new SecretKeySpec(
                StringUtils.isEmpty(keyCipher)
                        ? KmsCoreRandomUtil.generateBitsInByte(cryptoAlgConfig.getKeyLength())
                        : KmsCoreWorkingKeyHelper.getPlainKeyBytes(depKey, keyCipher),
                depKey.getCryptoAlgConfig().getAlgorithmName()
        );
    }

    public KmsCoreWorkingKey(CryptoAlgConfig cryptoAlgConfig, WorkingKeyStatusEnum keyStatusEnum, String keyContent) {
        super(cryptoAlgConfig, keyStatusEnum, new SecretKeySpec(EncoderUtil.decodeFromBase64(keyContent), cryptoAlgConfig.getAlgorithmName()));
        this.depKey = null;
        this.workingKeyEncryptor = null;
        checkPlainKeyLength(getSecretKey().getEncoded(), cryptoAlgConfig.getKeyLength());
    }

    private void checkPlainKeyLength(byte[] keyRawBytes, int exceptedLength) {
        if (!KmsCoreCommonUtil.isBytesLenEqualToBitsLen(keyRawBytes, exceptedLength)) {
            throw new KmsException("0013");
        }
    }

    public String getKeyCipher() {
        // Each call encrypts with a fresh random IV, so repeated calls return different strings.
        // An empty string means the key is destroyed or was loaded from plaintext.
        if (isKeyAvailable() && !Objects.isNull(workingKeyEncryptor)) {
            byte[] rawKeyBytes = getSecretKey().getEncoded();
            KmsCoreCipherText kmsCoreCipherText = workingKeyEncryptor.encrypt(rawKeyBytes);
            return KmsCoreCipherTextAdapter.convertToBase64CoreCipher(kmsCoreCipherText);
        }
        return "";
    }
}
