/*
 * Produces a derived data encryption key for a working key. When WorkingKeyHandler can supply the
 * working key material, the key is derived locally with a fresh random salt. When it returns null,
 * generation goes to the remote service through the shared Retrofit interface.
 */
package com.huawei.us.kms.sdk.service.handler;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithKeyLen;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyDto;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.io.IOException;
import java.util.Optional;

import retrofit2.Call;

/**
 * description: DekHandler
 */
public class DekHandler {
    private DekHandler() {
    }

    /**
     * Generate a derived key, locally from the working key if available, otherwise remotely
     * @param workingKeyIdWithKeyLen working key id with key length
     * @return generated DerivedKeyDto
     */
    public static DerivedKeyDto generateDerivedKey(WorkingKeyIdWithKeyLen workingKeyIdWithKeyLen) {
        // derive dek with alias and version
        WorkingKeyIdWithVersion workingKeyIdWithVersion =
                WorkingKeyIdWithVersion.toWorkingKeyIdWithVersion(workingKeyIdWithKeyLen);
        // A null working key, which queryWorkKey returns outside escape mode when no local default
        // key applies, sends the request to the service instead.
        return Optional.ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
                .map(workingKey -> generateDerivedKeyFromWorkingKey(workingKey, workingKeyIdWithKeyLen.getKeyLength()))
                .orElseGet(() -> {
                    try {
                        // When the service takes no namespace, a copy carrying only alias, id and
                        // key length is sent, so any other field of the request is dropped.
                        WorkingKeyIdWithKeyLen workingKeyIdKeyLen = ResourceUtil.needNamespaceParam() ?
                                workingKeyIdWithKeyLen :
                                WorkingKeyIdWithKeyLen.builder()
                                .alias(workingKeyIdWithKeyLen.getAlias())
                                .id(workingKeyIdWithKeyLen.getId())
                                .keyLength(workingKeyIdWithKeyLen.getKeyLength())
                                .build();
                        Call<DerivedKeyDto> callSync = WorkingKeyInterfaceSingleton.getInstance().generateDerivedDek(workingKeyIdKeyLen);
                        return RetrofitClientUtil.callExecute(callSync);
                    } catch (IOException e) {
                        // Only the IOException message is kept in the thrown KmsException.
                        throw new KmsException("cannot fetch dek v1: ", e.getMessage());
                    }
                });
    }

    /**
     * Derive DerivedKeyDto from workKeyQueryDto
     *
     * @param workingKeyQueryDto Result of get WorkingKey
     * @param keyLen             Length of dek
     * @return Derived key
     */
    private static DerivedKeyDto generateDerivedKeyFromWorkingKey(WorkingKeyQueryDto workingKeyQueryDto, int keyLen) {
        // Each call draws a new random salt sized from keyLen and returns it Base64-encoded beside
        // the derived content, with the working key's id and version.
        byte[] salt = KmsCoreRandomUtil.generateBitsInByte(keyLen);
        return DerivedKeyDto.builder()
                .id(workingKeyQueryDto.getId())
                .version(workingKeyQueryDto.getVersion())
                .salt(EncoderUtil.encodeToBase64(salt))
                .derivedKeyContent(EncoderUtil.encodeToBase64(KmsCoreCommonUtil.deriveKeyByWorkingKey(EncoderUtil.decodeFromBase64(workingKeyQueryDto.getKeyContent()), salt))).build();
    }

}
