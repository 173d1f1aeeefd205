package com.huawei.us.kms.convertor;

import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.util.EncoderUtil;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 转换工厂
 * 字节流内容，和 Cipher 之间的转换
 */
@Slf4j
public class GeneralCipherTextConverter {

    /**
     * 映射 Cipher 的转换工厂
     */
    private static final GenericConverter<ICipherText> CIPHER_TEXT_CONVERTER = CipherTextConvertersContainer.getCipherTextConverter();

    private GeneralCipherTextConverter() {
    }


    /**
     * 解析 Cipher 类
     *
     * @param cipherInBase64 Base64 编码后的序列化内容
     * @return 密文模型
     */
    public static ICipherText parseCipherText(String cipherInBase64) {
        //  base64 解码，成字节流数组
        byte[] cipherBytes = EncoderUtil.decodeFromBase64(cipherInBase64);
        // Empty or undecodable input gives null instead of reaching the converters.
        if (ArrayUtils.isEmpty(cipherBytes)) {
            log.warn("cipherBytes is null, return null");
            return null;
        }
        // Still returns null if no converter matches the header.
        return CIPHER_TEXT_CONVERTER.unmarshal(cipherBytes);
    }


    /**
     * 构建密文内容
     *
     * @param iCipherText 密文模型
     * @return 返回编码后的密文，Base64 字符串
     */
    public static String buildCipherText(ICipherText iCipherText) {
        return EncoderUtil.encodeToBase64(CIPHER_TEXT_CONVERTER.marshal(iCipherText));
    }

}
