/*
 * Resolves the plaintext content of a version-1 data encryption key, which is derived from a
 * working key and the salt stored in that key. When WorkingKeyHandler returns the working key, the
 * key is derived locally. When that lookup returns null, the same id, alias, version and salt are
 * sent to the remote derive endpoint instead. GenericDekResolver routes DataEncKeyV1 instances
 * here.
 */
package com.huawei.us.kms.sdk.dek;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithVersionAndSalt;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyContentDto;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyHandler;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyInterfaceSingleton;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;

import java.io.IOException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import retrofit2.Call;

@Slf4j
public class DekV1Resolver implements IDataEncKeyResolver<DataEncKeyV1> {

  /**
   * Get data encryption key of v1 version according to data encryption key.
   *
   * @param workingKeyIdWithVersion working key id with required version
   * @param dataEncKey data encryption key
   * @return data encryption key content
   */
  @Override
  public String getKeyContent(WorkingKeyIdWithVersion workingKeyIdWithVersion,
      DataEncKeyV1 dataEncKey) {

    // The salt is Base64-encoded here so that one request object serves both paths; the local path
    // decodes it back to the original bytes.
    WorkingKeyIdWithVersionAndSalt workingKeyIdWithVersionAndSalt =
        WorkingKeyIdWithVersionAndSalt.builder()
            .id(workingKeyIdWithVersion.getId())
            .alias(workingKeyIdWithVersion.getAlias())
            .version(workingKeyIdWithVersion.getVersion())
            .salt(EncoderUtil.encodeToBase64(dataEncKey.getSalt()))
            .build();

    // A null working key leaves the Optional empty, so orElseGet makes the remote call; a non-null
    // one never reaches the network.
    DerivedKeyContentDto derivedKeyContentDto = Optional.ofNullable(
        WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
        .map(workingKey -> deriveKeyFromWorkingKey(workingKey,
            workingKeyIdWithVersionAndSalt.getSalt()))
        .orElseGet(() -> {
          try {
            Call<DerivedKeyContentDto> callSync =
                WorkingKeyInterfaceSingleton.getInstance()
                    .deriveDek(workingKeyIdWithVersionAndSalt);
            return RetrofitClientUtil.callExecute(callSync);
          } catch (IOException e) {
            // An I/O failure in the remote call is rethrown as an unchecked KmsException that
            // carries the cause's message.
            throw new KmsException(
                "get data encryption key v1 failed",
                e.getMessage());
          }
        });

    log.debug("get data encryption key v1 success, working key: {}", workingKeyIdWithVersion);

    return derivedKeyContentDto.getDerivedKeyContent();

  }

  private DerivedKeyContentDto deriveKeyFromWorkingKey(WorkingKeyQueryDto workingKeyQueryDto,
      String salt) {

    // Decodes the working key content and the salt from Base64, derives the key bytes from both,
    // and returns the derived bytes as a Base64 string.
    return DerivedKeyContentDto.builder()
        .derivedKeyContent(
            EncoderUtil.encodeToBase64(
                KmsCoreCommonUtil.deriveKeyByWorkingKey(
                    EncoderUtil.decodeFromBase64(workingKeyQueryDto.getKeyContent()),
                    EncoderUtil.decodeFromBase64(salt))))
        .build();
  }

}
