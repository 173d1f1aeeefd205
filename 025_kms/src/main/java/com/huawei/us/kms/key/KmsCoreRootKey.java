/*
 * Root key derived from a key-derivation config at construction and always marked FULL_ACTIVE, so
 * an encryptor built on it can both encrypt and decrypt. Equality covers the derivation config
 * together with the base fields.
 */
package com.huawei.us.kms.key;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.config.KeyDerivationAlgConfig;
import com.huawei.us.kms.key.helper.KmsCoreRootKeyHelper;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@EqualsAndHashCode(callSuper = true)
@Data
public final class KmsCoreRootKey extends KmsCoreKeyBase {
    private final KeyDerivationAlgConfig keyDerivationAlgConfig;

    public KmsCoreRootKey(KeyDerivationAlgConfig keyDerivationAlgConfig, CryptoAlgConfig cryptoAlgConfig) {
        super(cryptoAlgConfig,
                WorkingKeyStatusEnum.FULL_ACTIVE,
                KmsCoreRootKeyHelper.getDerivedRootKey(keyDerivationAlgConfig));
        this.keyDerivationAlgConfig = keyDerivationAlgConfig;
        // Compares the derived key's encoded bytes with the configured key length and fails with
        // 0003 when they disagree, so a root key never exists in a mismatched state.
        if (!KmsCoreCommonUtil.isBytesLenEqualToBitsLen(getSecretKey().getEncoded(), super.getCryptoAlgConfig().getKeyLength())) {
            throw new KmsException("0003", "root key content length does not match the length in config");
        }
    }
}
