package com.huawei.us.kms.key.factory;

import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.config.KeyDerivationAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.key.KmsCoreRootKey;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;

import lombok.NonNull;

/**
 * Static factory for root keys; the private constructor keeps it from being instantiated.
 */
public class RootKeyFactory {
    private RootKeyFactory() {
    }

    /**
     * create a default root key
     * 1、the default key derivation algorithm config and crypto algorithm config are used
     *
     * @return a default root key
     */
    public static RootKey createDefault() {
        // Fresh random 256-bit material and salt on every call, so two default root keys never
        // share derivation input.
        KeyDerivationAlgConfig keyDerivationAlgConfig = KmsCoreConfigUtil.getDefaultRootKeyConfig();
        CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();
        return KmsCoreAdapter.convertToRootKey(new KmsCoreRootKey(keyDerivationAlgConfig, cryptoAlgConfig));
    }

    /**
     * re create root key with the same derivation config but different material
     * 1、the key length of the new material and salt is the same as it in original root key
     *
     * @param rootKey the original root key
     * @return the regenerated root key
     */
    public static RootKey recreateInstance(@NonNull RootKey rootKey) {
        // Algorithm, iteration count and key length carry over, while material and salt are
        // regenerated at the same length, so only the secret changes.
        KeyDerivationAlgConfig keyDerivationAlgConfig = KeyDerivationAlgConfig.builder()
                .derivationAlg(rootKey.getDerivationAlg())
                .iterationCount(rootKey.getIterationCount())
                .keyLength(rootKey.getKeyLength())
                .keyMaterial(KmsCoreRandomUtil.generateBitsInByte(rootKey.getKeyLength()))
                .keySalt(KmsCoreRandomUtil.generateBitsInByte(rootKey.getKeyLength()))
                .build();
        // Crypto config is reset to the default rather than copied from the old root key.
        CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();
        return KmsCoreAdapter.convertToRootKey(new KmsCoreRootKey(keyDerivationAlgConfig, cryptoAlgConfig));
    }
}
