package com.huawei.us.kms.sdk.crypto;

import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

/**
 * 专用于SDK层级的加解密方法
 * @Classname ISdkEncryptor
 */
public interface ISdkEncryptor<T extends ICipherText> {
    /**
     * 加密
     * @param plainText
     * @return
     * @param workingKeyIdentifier
     */
    T encrypt(WorkingKeyIdentifier workingKeyIdentifier, String plainText, String algChainName);

    /**
     * 解密
     * @param cipherText
     * @return
     */
    String decrypt(T cipherText);
}
