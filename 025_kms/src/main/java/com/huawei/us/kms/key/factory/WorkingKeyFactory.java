package com.huawei.us.kms.key.factory;

import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.adapter.KmsCoreCipherTextAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.crypto.EncryptorFactory;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.key.KmsCoreKeyBase;
import com.huawei.us.kms.key.KmsCoreWorkingKey;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Static factory that returns working keys only as encrypted, Base64 cipher strings.
 */
public class WorkingKeyFactory {
    private WorkingKeyFactory() {
    }

    /**
     * create a cipher of working key with self-provide crypto algorithm config and parent key
     * 1、the working key is created with status full active
     * 2、key length of crypto algorithm config must bigger than 0
     *
     * @param parentKey       root key
     * @param cryptoAlgConfig self-provide crypto algorithm config
     * @return a cipher of working key
     */
    public static String createInstance(@NonNull RootKey parentKey, CryptoAlgConfig cryptoAlgConfig) {
        // The working key is built and encrypted under the parent root key; only its cipher leaves
        // this method.
        KmsCoreKeyBase kmsParentKey = KmsCoreAdapter.convertToCoreRootKey(parentKey);
        return new KmsCoreWorkingKey(getLegalCryptoAlgConfig(cryptoAlgConfig), WorkingKeyStatusEnum.FULL_ACTIVE,
                kmsParentKey, null).getKeyCipher();
    }

    /**
     * import a cipher of working key with crypto algorithm info
     * 1、if the imported key content is empty, a new working key is created
     * 2、the imported key content is encrypted with the crypto algorithm config of the parent key
     *
     * @param parentKey          root key
     * @param cryptoAlgConfig    self-provide crypto algorithm config
     * @param importedKeyContent imported key material
     * @return a encrypted imported working key
     */
    public static String createInstance(@NonNull RootKey parentKey, CryptoAlgConfig cryptoAlgConfig,
            String importedKeyContent) {
        // An empty or null import means there is nothing to wrap, so a fresh working key is
        // generated instead.
        if (StringUtils.isEmpty(importedKeyContent)) {
            return createInstance(parentKey, cryptoAlgConfig);
        }
        KmsCoreKeyBase kmsParentKey = KmsCoreAdapter.convertToCoreRootKey(parentKey);
        // The imported bytes are wrapped with the parent key's own crypto config, not the caller's
        // cryptoAlgConfig.
        IEncryptor encryptor = EncryptorFactory
                .createEncryptor(kmsParentKey.getSecretKey(),
                        getLegalCryptoAlgConfig(kmsParentKey.getCryptoAlgConfig()), kmsParentKey.getKeyStatus());
        // Content that is not valid Base64 decodes to an empty array and is rejected.
        byte[] keyContent = EncoderUtil.decodeFromBase64(importedKeyContent);
        if (keyContent == null || keyContent.length == 0) {
            throw new IllegalArgumentException("imported key content is not valid Base64");
        }
        return KmsCoreCipherTextAdapter
                .convertToBase64CoreCipher(encryptor.encrypt(keyContent));
    }

    /**
     * A null config or a null key length falls back to the default config; a key length of zero or
     * less is rejected.
     */
    private static CryptoAlgConfig getLegalCryptoAlgConfig(CryptoAlgConfig cryptoAlgConfig) {
        CryptoAlgConfig cac = (cryptoAlgConfig == null || cryptoAlgConfig.getKeyLength() == null) ?
                KmsCoreConfigUtil.getDefaultCryptoAlgConfig() : cryptoAlgConfig;
        if (cac.getKeyLength() <= 0) {
            throw new KmsException("0005");
        }
        return cac;
    }

}
