/*
 * Encrypts with a derived key obtained from DekHandler on each call, storing only the derivation
 * salt beside the ciphertext. generateDerivedKey returns the derived key content plus a Base64
 * salt. The content encrypts the plaintext locally and is not kept. The decoded salt goes into a
 * DataEncKeyV1, which the inherited decrypt hands to GenericDekResolver together with the key id
 * and version to obtain key content again.
 */
package com.huawei.us.kms.sdk.crypto.ciphertextv2extended;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithKeyLen;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyDto;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.sdk.service.handler.DekHandler;
import com.huawei.us.kms.sdk.util.KmsSdkCryptoUtil;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkEncryptorByDekV1Impl extends AbstractSdkEncryptorByDek {

    private static final Logger log = LoggerFactory.getLogger(SdkEncryptorByDekV1Impl.class);

    private static final SdkEncryptorByDekV1Impl INSTANCE = new SdkEncryptorByDekV1Impl();

    public static SdkEncryptorByDekV1Impl getInstance() {
        return INSTANCE;
    }

    @Override
    public CipherTextV2Extended encrypt(WorkingKeyIdentifier workingKeyIdentifier, String plainText, String xform) {
        // generateDerivedKey takes a WorkingKeyIdWithKeyLen, so any other identifier, including
        // null, is rejected with IllegalArgumentException.
        if (!(workingKeyIdentifier instanceof WorkingKeyIdWithKeyLen)) {
            throw new IllegalArgumentException("data encryption key v1 request is illegal");
        }
        WorkingKeyIdWithKeyLen workingKeyIdWithKeyLen = (WorkingKeyIdWithKeyLen) workingKeyIdentifier;
        DerivedKeyDto derivedKeyDto = DekHandler.generateDerivedKey(workingKeyIdWithKeyLen);
        // The salt is stored as raw bytes, decoded from the Base64 in the response.
        DataEncKeyV1 dataEncKeyV1 = DataEncKeyV1.builder().version((byte) 1).salt(EncoderUtil.decodeFromBase64(derivedKeyDto.getSalt())).build();
        // The index derived from xform is recorded in the ciphertext next to the content it
        // produced.
        int algIndex = KmsCoreConfigUtil.getAlgIndexByXform(xform);
        KmsCoreCipherText kmsCoreCipherText = KmsSdkCryptoUtil.encrypt(derivedKeyDto.getDerivedKeyContent(), WorkingKeyStatusEnum.FULL_ACTIVE, plainText, algIndex);
        // Key id and version come from the derived-key response rather than from the caller's
        // identifier; the version byte is 3, where NoDekSdkEncryptorImpl writes 2.
        return CipherTextV2Extended.builder()
                .cipherTextV2(CipherTextV2.builder().version((byte) 3).keyId(derivedKeyDto.getId()).keyVersion(derivedKeyDto.getVersion())
                        .algIndex(algIndex).cipherIv(kmsCoreCipherText.getCipherIv()).cipherContent(kmsCoreCipherText.getCipherContent())
                        .cipherLength(kmsCoreCipherText.getCipherLength()).build())
                .dek(dataEncKeyV1).build();
    }
}
