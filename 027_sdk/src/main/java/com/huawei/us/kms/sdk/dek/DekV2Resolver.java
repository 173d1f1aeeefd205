/*
 * Resolves the plaintext content of a version-2 data encryption key, which is stored encrypted
 * under a working key together with an algorithm index and an IV. Those fields are packed into one
 * CipherContentDto. The DTO is decrypted locally when WorkingKeyHandler returns the working key,
 * and is sent unchanged to the remote decrypt endpoint when the lookup returns null. The method
 * returns the plaintext string from whichever path ran.
 */
package com.huawei.us.kms.sdk.dek;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV2;
import com.huawei.us.kms.api.model.workingkey.crypto.CipherContentDto;
import com.huawei.us.kms.api.model.workingkey.crypto.response.PlainContentDto;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyHandler;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyInterfaceSingleton;
import com.huawei.us.kms.sdk.util.KmsSdkCryptoUtil;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;

import java.io.IOException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import retrofit2.Call;

@Slf4j
public class DekV2Resolver implements IDataEncKeyResolver<DataEncKeyV2> {

  /**
   * Get data encryption key of v2 version according to data encryption key.
   *
   * @param workingKeyIdWithVersion working key id with required version
   * @param dataEncKey data encryption key
   * @return data encryption key content
   */
  @Override
  public String getKeyContent(WorkingKeyIdWithVersion workingKeyIdWithVersion,
      DataEncKeyV2 dataEncKey) {

    // The binary cipher content and IV are Base64-encoded so the same DTO can be sent remotely;
    // the local path decodes them again before decrypting.
    CipherContentDto cipherContentDto = CipherContentDto.builder()
        .id(workingKeyIdWithVersion.getId())
        .alias(workingKeyIdWithVersion.getAlias())
        .version(workingKeyIdWithVersion.getVersion())
        .algIndex(dataEncKey.getAlgIndex())
        .cipherContent(EncoderUtil.encodeToBase64(dataEncKey.getCipherContent()))
        .iv(EncoderUtil.encodeToBase64(dataEncKey.getIv()))
        .build();

    PlainContentDto plainContentDto = Optional.ofNullable(
        WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
        .map(workingKey -> decryptByDefaultWorkingKey(workingKey, cipherContentDto))
        .orElseGet(() -> {
          try {
            Call<PlainContentDto> callSync =
                WorkingKeyInterfaceSingleton.getInstance()
                    .decryptByWorkingKey(cipherContentDto);
            return RetrofitClientUtil.callExecute(callSync);
          } catch (IOException e) {
            throw new KmsException(
                "get data encryption key v2 failed",
                e.getMessage());
          }
        });

    log.debug("get data encryption key v2 success, working key: {}", workingKeyIdWithVersion);

    return plainContentDto.getPlainContent();
  }

  /**
   * Rebuilds the binary ciphertext from the request and takes the cipher length from the decoded
   * bytes, so 48 decoded bytes give a cipherLength of 48. It then decrypts with the working key's
   * content and status, passing the key content exactly as the query returned it.
   */
  private PlainContentDto decryptByDefaultWorkingKey(WorkingKeyQueryDto workingKeyQueryDto,
      CipherContentDto toDecryptRequest) {

    byte[] cipherBytes = EncoderUtil.decodeFromBase64(toDecryptRequest.getCipherContent());

    String plainText = KmsSdkCryptoUtil.decrypt(
        workingKeyQueryDto.getKeyContent(),
        workingKeyQueryDto.getKeyStatus(),
        CipherTextV2.builder()
            .algIndex(toDecryptRequest.getAlgIndex())
            .cipherIv(EncoderUtil.decodeFromBase64(toDecryptRequest.getIv()))
            .cipherContent(cipherBytes)
            .cipherLength(cipherBytes.length)
            .build());

    return PlainContentDto.builder()
        .plainContent(plainText)
        .build();
  }


}
