/*
 * Static factory that turns a secret key, its algorithm config and its working status into an
 * encryptor. It always builds the AES implementation and passes all three values through
 * unchanged, so mode and status rules are applied later, on each call.
 */
package com.huawei.us.kms.crypto;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.crypto.impl.AesEncryptorImpl;

import javax.crypto.SecretKey;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;

@Slf4j
public class EncryptorFactory {
    private EncryptorFactory() {}

    public static IEncryptor createEncryptor(@NonNull SecretKey secretKey,
                                             @NonNull CryptoAlgConfig cryptoAlgConfig,
                                             @NonNull WorkingKeyStatusEnum keyStatus) {
        // A key whose encoded form is null or zero-length is rejected with code 0015 before any
        // encryptor is built.
        if (ArrayUtils.isEmpty(secretKey.getEncoded())) {
            throw new KmsException("0015",
                    "create encryptor error: content of secret key is null");
        }
        return AesEncryptorImpl.builder()
                .cryptoAlgConfig(cryptoAlgConfig)
                .key(secretKey)
                .keyStatus(keyStatus)
                .build();
    }
}
