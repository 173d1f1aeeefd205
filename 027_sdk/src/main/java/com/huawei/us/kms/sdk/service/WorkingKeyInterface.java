package com.huawei.us.kms.sdk.service;

import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithKeyLen;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithVersionAndSalt;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyContentDto;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyDto;
import com.huawei.us.kms.api.model.workingkey.crypto.CipherContentDto;
import com.huawei.us.kms.api.model.workingkey.crypto.request.ToEncryptByWorkingKeyRequest;
import com.huawei.us.kms.api.model.workingkey.crypto.response.PlainContentDto;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyRegisterRequest;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * description: WorkingKeyInterface
 */
public interface WorkingKeyInterface {
    /** 查询工作密钥的接口 */
    @POST("/kms/v1/working-key/query")
    Call<WorkingKeyQueryDto> queryWorkKey(@Body WorkingKeyIdWithVersion workKeyIdWithVersion);

    /** 创建工作密钥的接口*/
    @POST("/kms/v1/working-key/create")
    Call<Void> createWorkingKey(@Body WorkingKeyRegisterRequest workingKeyRegisterRequest);

    /** 使用工作密钥生成派生密钥接口 */
    @POST("/kms/v1/working-key-derivation/generate")
    Call<DerivedKeyDto> generateDerivedDek(@Body WorkingKeyIdWithKeyLen workingKeyIdWithKeyLen);

    /** 使用工作密钥派生派生密钥接口 */
    @POST("/kms/v1/working-key-derivation/derive")
    Call<DerivedKeyContentDto> deriveDek(@Body WorkingKeyIdWithVersionAndSalt workingKeyIdWithVersionAndSalt);

    /** 使用工作密钥加密数据接口 */
    @POST("/kms/v1/working-key/encrypt")
    Call<CipherContentDto> encryptByWorkingKey(@Body ToEncryptByWorkingKeyRequest toEncryptByWorkingKeyRequest);

    /** 使用工作密钥解密数据接口 */
    @POST("/kms/v1/working-key/decrypt")
    Call<PlainContentDto> decryptByWorkingKey(@Body CipherContentDto cipherContentDto);

}
