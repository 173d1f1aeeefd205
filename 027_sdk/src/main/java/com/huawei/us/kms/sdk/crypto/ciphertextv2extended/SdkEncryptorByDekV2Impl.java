/*
 * Envelope encryption: the caller supplies data-key content in the request's plainContent. That
 * key content is wrapped by a working key, and the plaintext is encrypted locally with the same
 * key content. Wrapping happens in-process when WorkingKeyHandler returns the working key, and by
 * the service otherwise. Both paths yield a CipherContentDto whose IV, algorithm index and content
 * become the DataEncKeyV2 stored with the ciphertext. The encryptByWorkingKey overloads perform
 * the local wrapping and are also used by NoDekSdkEncryptorImpl to encrypt plaintext directly.
 * Decryption is inherited and feeds the key id, version and DataEncKeyV2 to GenericDekResolver.
 */
package com.huawei.us.kms.sdk.crypto.ciphertextv2extended;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV2;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.model.workingkey.crypto.CipherContentDto;
import com.huawei.us.kms.api.model.workingkey.crypto.request.ToEncryptByWorkingKeyRequest;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyHandler;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyInterfaceSingleton;
import com.huawei.us.kms.sdk.util.KmsSdkCryptoUtil;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class SdkEncryptorByDekV2Impl extends AbstractSdkEncryptorByDek {

    private static final Logger log = LoggerFactory.getLogger(SdkEncryptorByDekV2Impl.class);

    private static final SdkEncryptorByDekV2Impl INSTANCE = new SdkEncryptorByDekV2Impl();

    public static SdkEncryptorByDekV2Impl getInstance() {
        return INSTANCE;
    }

    @Override
    public CipherTextV2Extended encrypt(WorkingKeyIdentifier workingKeyIdentifier, String plainText, String xform) {
        // Runs before the type check, so it receives any identifier, including one that is
        // rejected just below.
        WorkingKeyIdWithVersion workingKeyIdWithVersion = WorkingKeyIdWithVersion.toWorkingKeyIdWithVersion(workingKeyIdentifier);
        // The data-key content must arrive in plainContent, so only ToEncryptByWorkingKeyRequest
        // is accepted; other types throw IllegalArgumentException.
        if (!(workingKeyIdentifier instanceof ToEncryptByWorkingKeyRequest)) {
            throw new IllegalArgumentException("data encryption key v2 request is illegal");
        }
        ToEncryptByWorkingKeyRequest toEncryptByWorkingKeyRequest = (ToEncryptByWorkingKeyRequest) workingKeyIdentifier;
        // Local wrapping uses the two-argument overload and therefore the default configured
        // algorithm; xform governs only the data encryption further down.
        CipherContentDto cipherContentDto = Optional.ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
                .map(workingKeyQueryDto -> encryptByWorkingKey(workingKeyQueryDto, toEncryptByWorkingKeyRequest.getPlainContent()))
                .orElseGet(() -> {
                    try {
                        // the namespace is only sent when the configuration asks for it
                        ToEncryptByWorkingKeyRequest toEncByWorkingKeyReq = (ResourceUtil.needNamespaceParam() ? toEncryptByWorkingKeyRequest
                                : ToEncryptByWorkingKeyRequest.builder().alias(toEncryptByWorkingKeyRequest.getAlias()).id(toEncryptByWorkingKeyRequest.getId())
                                .plainContent(toEncryptByWorkingKeyRequest.getPlainContent()).build());
                        Call<CipherContentDto> callSync = WorkingKeyInterfaceSingleton.getInstance().encryptByWorkingKey(toEncByWorkingKeyReq);

                        return RetrofitClientUtil.callExecute(callSync);
                    } catch (IOException e) {
                        // An IOException becomes a KmsException that carries only the message
                        // text.
                        throw new KmsException("cannot fetch dek v2: ", e.getMessage());
                    }
                });
        // cipherLen is the decoded length of the wrapped key: 44 Base64 characters ending in one
        // '=' decode to 32 bytes.
        byte[] cipherBytes = EncoderUtil.decodeFromBase64(cipherContentDto.getCipherContent());
        // The content is decoded a second time rather than reusing cipherBytes, giving an equal
        // but separate array.
        DataEncKeyV2 dataEncKeyV2 = DataEncKeyV2.builder().iv(EncoderUtil.decodeFromBase64(cipherContentDto.getIv()))
                .algIndex(cipherContentDto.getAlgIndex()).cipherLen(cipherBytes.length)
                .cipherContent(EncoderUtil.decodeFromBase64(cipherContentDto.getCipherContent())).build();
        int algIndex = KmsCoreConfigUtil.getAlgIndexByXform(xform);
        // The unwrapped key content string from the request, not its wrapped form, is the key
        // here, used under FULL_ACTIVE.
        KmsCoreCipherText kmsCoreCipherText = KmsSdkCryptoUtil.encrypt(toEncryptByWorkingKeyRequest.getPlainContent(), WorkingKeyStatusEnum.FULL_ACTIVE, plainText, algIndex);
        // Key id and version are the ones the wrapping step reported, and they are what the
        // inherited decrypt later passes to GenericDekResolver.
        return CipherTextV2Extended.builder()
                .cipherTextV2(CipherTextV2.builder().version((byte) 3).keyId(cipherContentDto.getId()).keyVersion(cipherContentDto.getVersion())
                        .algIndex(algIndex).cipherIv(kmsCoreCipherText.getCipherIv()).cipherContent(kmsCoreCipherText.getCipherContent())
                        .cipherLength(kmsCoreCipherText.getCipherLength()).build())
                .dek(dataEncKeyV2).build();
    }

    /**
     * Encrypts with the default configured algorithm and returns the IV and ciphertext as Base64,
     * matching the shape of the remote service response so callers can treat both paths the same.
     */
    public CipherContentDto encryptByWorkingKey(WorkingKeyQueryDto workingKeyQueryDto, String plainContent) {
        // The default algorithm config is rendered as a chain string so the three-argument
        // overload can map it back to an index through getAlgIndexByXform.
        return encryptByWorkingKey(workingKeyQueryDto, plainContent,
                KmsCoreCommonUtil.getAlgChainString(KmsCoreConfigUtil.getDefaultCryptoAlgConfig()));
    }

    /**
     * Also used by NoDekSdkEncryptorImpl: the same, with the algorithm given by xform.
     */
    public CipherContentDto encryptByWorkingKey(WorkingKeyQueryDto workingKeyQueryDto, String plainContent, String xform) {
        int algIndex = KmsCoreConfigUtil.getAlgIndexByXform(xform);
        // Unlike the data encryption in encrypt, this passes the working key's actual status
        // rather than FULL_ACTIVE.
        KmsCoreCipherText kmsCoreCipherText = KmsSdkCryptoUtil.encrypt(workingKeyQueryDto.getKeyContent(), workingKeyQueryDto.getKeyStatus(), plainContent, algIndex);
        // No namespace is copied into the result. Alias, id and version come from the queried key,
        // and the IV and content are Base64-encoded to mirror the service response.
        return CipherContentDto.builder().alias(workingKeyQueryDto.getAlias()).id(workingKeyQueryDto.getId()).version(workingKeyQueryDto.getVersion())
                .algIndex(algIndex).iv(EncoderUtil.encodeToBase64(kmsCoreCipherText.getCipherIv()))
                .cipherContent(EncoderUtil.encodeToBase64(kmsCoreCipherText.getCipherContent())).build();
    }
}
