/*
 * Supplies the decryption shared by the DEK-based encryptors, whose ciphertexts carry data-key
 * material in a dek field beside the CipherTextV2 content; subclasses only implement encrypt.
 * GenericDekResolver turns the ciphertext's key id, key version and dek into key content, which
 * KmsSdkCryptoUtil then uses to decrypt.
 */
package com.huawei.us.kms.sdk.crypto.ciphertextv2extended;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.sdk.crypto.ISdkEncryptor;
import com.huawei.us.kms.sdk.dek.GenericDekResolver;
import com.huawei.us.kms.sdk.util.KmsSdkCryptoUtil;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSdkEncryptorByDek implements ISdkEncryptor<CipherTextV2Extended> {
    @Override
    public String decrypt(CipherTextV2Extended cipherTextV2Extended) {
        String keyContent = GenericDekResolver.getKeyContent(
                WorkingKeyIdWithVersion.builder().id(cipherTextV2Extended.getKeyId()).version(cipherTextV2Extended.getKeyVersion()).build(),
                cipherTextV2Extended.getDek());
        // Null or empty key content is rejected here, so a failed resolution surfaces as a
        // KmsException instead of reaching the cipher.
        if (StringUtils.isEmpty(keyContent)) {
            throw new KmsException("key for decryption is null");
        }
        // The status is fixed at MONO_ACTIVE whatever the key's actual state; the encryptors
        // encrypt under FULL_ACTIVE.
        return KmsSdkCryptoUtil.decrypt(keyContent, WorkingKeyStatusEnum.MONO_ACTIVE, cipherTextV2Extended);
    }
}
