/*
 * Decrypts any supported ciphertext model by looking up a decryptor for its class in a static map
 * filled once when the class loads. CipherTextV2Extended goes to an anonymous
 * AbstractSdkEncryptorByDek subclass whose encrypt always throws, so that entry can only decrypt;
 * CipherTextV2 and CipherText share the NoDekSdkEncryptorImpl singleton. KmsSdkEncryptor.decrypt
 * calls into this class after parsing a string.
 */
package com.huawei.us.kms.sdk.crypto;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherText;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.util.GenericUtil;
import com.huawei.us.kms.sdk.crypto.ciphertextv2.NoDekSdkEncryptorImpl;
import com.huawei.us.kms.sdk.crypto.ciphertextv2extended.AbstractSdkEncryptorByDek;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Classname GenericSdkDecryptor
 */
public class GenericSdkDecryptor {
    private static final Logger log = LoggerFactory.getLogger(GenericSdkDecryptor.class);

    private static final Map<Class<?>, ISdkEncryptor<? extends ICipherText>> KMS_SDK_DECRYPTOR_MAP = new
            HashMap<>();

    static {
        KMS_SDK_DECRYPTOR_MAP.put(CipherTextV2Extended.class, new AbstractSdkEncryptorByDek() {
            @Override
            public CipherTextV2Extended encrypt(WorkingKeyIdentifier workingKeyIdentifier, String plainText,
                                                String xform) {
                throw new KmsException("not allowed to encrypt");
            }
        });
        KMS_SDK_DECRYPTOR_MAP.put(CipherTextV2.class, NoDekSdkEncryptorImpl.getInstance());
        KMS_SDK_DECRYPTOR_MAP.put(CipherText.class, NoDekSdkEncryptorImpl.getInstance());
    }

    /**
     * GenericUtil chooses the decryptor from the instance; the raw ISdkEncryptor type lets one
     * call serve every mapped class, and the result is cast back to String.
     */
    public static <T extends ICipherText> String decrypt(T instance) {
        ISdkEncryptor sdkEncryptor
                = GenericUtil.getMappedTargetByInstance(KMS_SDK_DECRYPTOR_MAP, instance);
        return (String) sdkEncryptor.decrypt(instance);
    }


}
