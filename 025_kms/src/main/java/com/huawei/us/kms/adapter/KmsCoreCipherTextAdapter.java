package com.huawei.us.kms.adapter;

import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.convertor.GeneralCoreCipherTextConverter;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * KMS Core 的模型适配器
 * <p>
 * 将各种不同类型 Model 转换为 Kms Core 内部的对象
 */
@Slf4j
public class KmsCoreCipherTextAdapter {


    private KmsCoreCipherTextAdapter() {

    }


    /**
     * 输出可写的加密内容 base64 字符串
     *
     * @param kmsCoreCipherText 核心密文
     * @return Base64 编码后的核心密文
     */
    public static String convertToBase64CoreCipher(@NonNull KmsCoreCipherText kmsCoreCipherText) {
        // Always writes in the current core format chosen by GeneralCoreCipherTextConverter.
        return GeneralCoreCipherTextConverter.buildCoreCipherText(kmsCoreCipherText);
    }

    /**
     * 从 Base64 编码的核心密文中，构建核心密文对象
     *
     * @param cipherInBase64 Base64 编码后的核心密文
     * @return 核心密文对象
     */
    public static KmsCoreCipherText convertFromBase64CoreCipher(@NonNull String cipherInBase64) {
        // Returns null when no registered converter recognises the header.
        return GeneralCoreCipherTextConverter.parseCoreCipherText(cipherInBase64);
    }

    /**
     * 将传入的密文，转换为 Kms 核心内部密文
     */
    public static KmsCoreCipherText convertToCoreCipherText(@NonNull ICipherText cipherText) {
        // Copies the IV and content array references unchanged; later changes to those arrays show
        // through both objects.
        return KmsCoreCipherText.builder() //
                .cipherLength(cipherText.getCipherLength()) //
                .cipherContent(cipherText.getCipherContent()) //
                .cipherIv(cipherText.getCipherIv()) //
                .build();
    }


}
