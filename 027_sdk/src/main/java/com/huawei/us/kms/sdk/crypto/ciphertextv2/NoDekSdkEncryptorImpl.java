/*
 * Encrypts and decrypts strings directly with a working key, producing ciphertext with no embedded
 * data key. Both methods first look up the working key through WorkingKeyHandler. When the key is
 * returned, the work happens in-process: encryption is delegated to SdkEncryptorByDekV2Impl and
 * decryption goes through KmsSdkCryptoUtil. When the lookup gives null, the same operation goes to
 * the service as a synchronous Retrofit call. Either encryption path yields a CipherContentDto
 * with a Base64 IV and content, which encrypt decodes into the binary CipherTextV2 fields.
 * Plaintext travels to and from the service as Base64 of its bytes in CommonConst.DEFAULT_CHARSET.
 */
package com.huawei.us.kms.sdk.crypto.ciphertextv2;

import com.huawei.us.kcms.common.base.constant.CommonConst;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.model.workingkey.crypto.CipherContentDto;
import com.huawei.us.kms.api.model.workingkey.crypto.request.ToEncryptByWorkingKeyRequest;
import com.huawei.us.kms.api.model.workingkey.crypto.response.PlainContentDto;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.sdk.crypto.ISdkEncryptor;
import com.huawei.us.kms.sdk.crypto.ciphertextv2extended.SdkEncryptorByDekV2Impl;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyHandler;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyInterfaceSingleton;
import com.huawei.us.kms.sdk.util.KmsSdkCryptoUtil;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class NoDekSdkEncryptorImpl implements ISdkEncryptor<ICipherText> {

    private static final Logger log = LoggerFactory.getLogger(NoDekSdkEncryptorImpl.class);

    /**
     * Created eagerly when the class loads, and every caller shares it; the class keeps no
     * per-call state in fields.
     */
    private static final NoDekSdkEncryptorImpl INSTANCE = new NoDekSdkEncryptorImpl();

    public static NoDekSdkEncryptorImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Supplies the local encryption path, so a local result has the same CipherContentDto shape as
     * the service's reply.
     */
    private final SdkEncryptorByDekV2Impl sdkEncryptorByDekV2 = SdkEncryptorByDekV2Impl.getInstance();

    /**
     * The local path encrypts with the algorithm given by xform; the remote path leaves the
     * algorithm choice to the service.
     */
    @Override
    public ICipherText encrypt(WorkingKeyIdentifier workingKeyIdentifier, String plainText, String xform) {
        // Used only for the key lookup; the remote request below takes id, alias and namespace
        // from workingKeyIdentifier itself and sends no version.
        WorkingKeyIdWithVersion workingKeyIdWithVersion = WorkingKeyIdWithVersion.toWorkingKeyIdWithVersion(workingKeyIdentifier);
        // encrypt locally when the working key is available, otherwise let the KMS service encrypt
        CipherContentDto cipherContentDto = Optional.ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
                .map(workingKeyQueryDto -> sdkEncryptorByDekV2.encryptByWorkingKey(workingKeyQueryDto, plainText, xform))
                .orElseGet(() -> {
                    try {
                        Call<CipherContentDto> callSync = WorkingKeyInterfaceSingleton.getInstance().encryptByWorkingKey(
                                ToEncryptByWorkingKeyRequest.builder().id(workingKeyIdentifier.getId()).alias(workingKeyIdentifier.getAlias())
                                        .namespace(workingKeyIdentifier.getNamespace()).plainContent(EncoderUtil.encodeToBase64(plainText.getBytes(CommonConst.DEFAULT_CHARSET))).build());
                        return RetrofitClientUtil.callExecute(callSync);
                    } catch (IOException e) {
                        // An IOException from the call becomes a KmsException that carries only
                        // the message text.
                        throw new KmsException("cannot encrypt plaintext by working key: ", e.getMessage());
                    }
                });
        // cipherLength is the decoded byte count, not the string length: 24 Base64 characters
        // without padding decode to 18 bytes, so 18 is stored.
        byte[] cipherBytes = EncoderUtil.decodeFromBase64(cipherContentDto.getCipherContent());
        // The version byte is fixed at 2, while the DEK encryptors write 3. Key id, version and
        // algorithm index come from the response, so on the remote path they are whatever the
        // service reported.
        return CipherTextV2.builder().version((byte) 2).keyId(cipherContentDto.getId()).keyVersion(cipherContentDto.getVersion())
                .algIndex(cipherContentDto.getAlgIndex()).cipherIv(EncoderUtil.decodeFromBase64(cipherContentDto.getIv())).cipherLength(cipherBytes.length)
                .cipherContent(cipherBytes).build();
    }

    @Override
    public String decrypt(ICipherText iCipherText) {
        // The lookup uses the key id and version recorded in the ciphertext.
        WorkingKeyIdWithVersion workingKeyIdWithVersion = WorkingKeyIdWithVersion.builder().id(iCipherText.getKeyId()).version(iCipherText.getKeyVersion()).build();
        // The local path passes the key's own status to KmsSdkCryptoUtil.decrypt, whereas the DEK
        // decryptor always passes MONO_ACTIVE.
        return Optional.ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
                .map(workingKeyQueryDto -> KmsSdkCryptoUtil.decrypt(workingKeyQueryDto.getKeyContent(), workingKeyQueryDto.getKeyStatus(), iCipherText))
                .orElseGet(() -> {
                    try {
                        // The request rebuilds a CipherContentDto from the binary fields by
                        // Base64-encoding the IV and content, the reverse of what encrypt decodes.
                        Call<PlainContentDto> callSync = WorkingKeyInterfaceSingleton.getInstance()
                                .decryptByWorkingKey(CipherContentDto.builder().id(iCipherText.getKeyId()).version(iCipherText.getKeyVersion())
                                        .algIndex(iCipherText.getAlgIndex())
                                        .iv(EncoderUtil.encodeToBase64(iCipherText.getCipherIv()))
                                        .cipherContent(EncoderUtil.encodeToBase64(iCipherText.getCipherContent())).build());
                        PlainContentDto plainContentDto = RetrofitClientUtil.callExecute(callSync);
                        // The plaintext comes back as Base64 bytes and is turned into a string
                        // with the same charset encrypt used.
                        return new String(EncoderUtil.decodeFromBase64(plainContentDto.getPlainContent()), CommonConst.DEFAULT_CHARSET);
                    } catch (IOException e) {
                        throw new KmsException("cannot decrypt plaintext by working key: ", e.getMessage());
                    }
                });
    }

}
