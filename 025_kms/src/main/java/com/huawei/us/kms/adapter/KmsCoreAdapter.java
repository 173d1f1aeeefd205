/*
 * Converts between the external root key DTO and the core root key, and builds core working keys
 * from stored working key versions, all through static methods on a class that cannot be
 * instantiated. In the DTO, root key material and salt are Base64 strings; in the core model they
 * are byte arrays. So convertToRootKey and convertToCoreRootKey mirror each other on the
 * derivation settings. The root-key overload of convertToCoreWorkingKey and
 * getBase64EncodedPlainKey both call convertToCoreRootKey first, then wrap the version's status
 * and content with it. getBase64EncodedPlainKey then exports the resulting secret key bytes as
 * Base64.
 */
package com.huawei.us.kms.adapter;

import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.config.KeyDerivationAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;
import com.huawei.us.kms.key.KmsCoreRootKey;
import com.huawei.us.kms.key.KmsCoreWorkingKey;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import javax.crypto.SecretKey;

import lombok.NonNull;

/**
 * KMS Core 的模型适配器
 * <p>
 * 将各种不同类型 Model 转换为 Kms Core 内部的对象
 */
public class KmsCoreAdapter {

    /**
     * Private so the class is used only through its static methods.
     */
    private KmsCoreAdapter() {
    }

    /**
     * 将 Kms Core 根密钥，导出为 KMS 外部使用的 DTO
     */
    public static RootKey convertToRootKey(@NonNull KmsCoreRootKey kmsCoreRootKey) {
        // Only the derivation settings and key material reach the DTO; the core key's crypto
        // algorithm config is not carried over.
        RootKey rootKey = new RootKey();

        KeyDerivationAlgConfig keyDerivationAlgConfig = kmsCoreRootKey.getKeyDerivationAlgConfig();
        rootKey.setDerivationAlg(keyDerivationAlgConfig.getDerivationAlg());
        rootKey.setIterationCount(keyDerivationAlgConfig.getIterationCount());
        rootKey.setKeyLength(keyDerivationAlgConfig.getKeyLength());

        rootKey.setKeyMaterial(EncoderUtil.encodeToBase64(kmsCoreRootKey.getKeyDerivationAlgConfig().getKeyMaterial()));
        rootKey.setKeySalt(EncoderUtil.encodeToBase64(kmsCoreRootKey.getKeyDerivationAlgConfig().getKeySalt()));

        return rootKey;
    }

    /**
     * 将外部 RootKey DTO 模型转换为 Kms Core 内部模型
     */
    public static KmsCoreRootKey convertToCoreRootKey(@NonNull RootKey rootKey) {

        KeyDerivationAlgConfig keyDerivationAlgConfig = KeyDerivationAlgConfig.builder() //
                .derivationAlg(rootKey.getDerivationAlg()) //
                .iterationCount(rootKey.getIterationCount()) //
                .keyLength(rootKey.getKeyLength()) //
                .keyMaterial(EncoderUtil.decodeFromBase64(rootKey.getKeyMaterial())) //
                .keySalt(EncoderUtil.decodeFromBase64(rootKey.getKeySalt())) //
                .build();

        // The DTO holds no crypto config, so every converted root key gets the default one,
        // whatever config the key had when it was exported.
        CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();

        return new KmsCoreRootKey(keyDerivationAlgConfig, cryptoAlgConfig);
    }


    /**
     * 将 Kms 内部工作密钥版本，转换为核心使用的工作密钥
     * <p> 无根密钥的模式
     *
     * @param cryptoAlgConfig   加密配置
     */
    public static KmsCoreWorkingKey convertToCoreWorkingKey(@NonNull WorkingKeyVersion workingKeyVersion, @NonNull CryptoAlgConfig cryptoAlgConfig) {

        // No root key is involved here, so the version's key content is handed to the core working
        // key as it is stored.
        return new KmsCoreWorkingKey(//
                cryptoAlgConfig, //
                workingKeyVersion.getKeyStatus(), //
                workingKeyVersion.getKeyContent());
    }

    /**
     * 将 Kms 内部工作密钥版本，转换为核心使用的工作密钥版本
     * * 1. 先吧 RootKey 转换为 Kms 核心的根密钥
     * * 2. 再将 Kms 内部的工作密钥，转换为 KmsCore 可用的工作密钥
     */
    public static KmsCoreWorkingKey convertToCoreWorkingKey(//
                                                            @NonNull WorkingKeyVersion workingKeyVersion, //
                                                            @NonNull RootKey rootKey,  //
                                                            @NonNull CryptoAlgConfig cryptoAlgConfig //
    ) {


        // The root key is converted anew on every call; nothing is cached between calls.
        return new KmsCoreWorkingKey(//
                cryptoAlgConfig, //
                workingKeyVersion.getKeyStatus(), //
                convertToCoreRootKey(rootKey), //
                workingKeyVersion.getKeyContent());
    }

    /**
     * 获取 Key Base64 形式的明文内容
     */
    public static String getBase64EncodedPlainKey(@NonNull WorkingKeyVersion workingKeyVersion, @NonNull CryptoAlgConfig cryptoAlgConfig, @NonNull RootKey rootKey) {

        KmsCoreRootKey kmsCoreRootKey = convertToCoreRootKey(rootKey);

        KmsCoreWorkingKey kmsCoreWorkingKey = new KmsCoreWorkingKey(//
                cryptoAlgConfig, //
                workingKeyVersion.getKeyStatus(), //
                kmsCoreRootKey, //
                workingKeyVersion.getKeyContent());

        // The returned string is the working key's raw encoded bytes in Base64, so it is the plain
        // key material rather than the stored key content.
        SecretKey secretKey = kmsCoreWorkingKey.getSecretKey();
        return EncoderUtil.encodeToBase64(secretKey.getEncoded());
    }
}
