package com.huawei.us.kms.api.service;

import com.huawei.us.kms.api.model.workingkey.crypto.CipherContentDto;
import com.huawei.us.kms.api.model.workingkey.crypto.request.ToEncryptByWorkingKeyRequest;
import com.huawei.us.kms.api.model.workingkey.crypto.response.PlainContentDto;

/**
 * 工作密钥加解密服务
 *
 */
public interface WorkingKeyCryptoService {

    /**
     * 数据加密
     *
     * @param request
     * @return
     */
    CipherContentDto encrypt(ToEncryptByWorkingKeyRequest request);

    /**
     * 数据解密
     *
     * @param cipherText
     * @return
     */
    PlainContentDto decrypt(CipherContentDto cipherText);
}
