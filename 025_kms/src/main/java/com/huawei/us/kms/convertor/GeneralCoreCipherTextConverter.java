/*
 * Turns core ciphertext objects into Base64 strings and back. Reading tries each registered format
 * in list order and returns the first whose header test matches the decoded bytes, or null when
 * none does; writing always uses the binary format. A string in the Java-serialized format
 * therefore still parses, but building it again yields the binary form.
 */
package com.huawei.us.kms.convertor;

import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.convertor.corecipher.BinCoreCipherTextConverter;
import com.huawei.us.kms.convertor.corecipher.SerializableCoreCipherTextConverter;
import com.huawei.us.kms.util.EncoderUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 核心密文转换工厂
 * 提供核心密文模型和 Base64 密文之间的转换
 */
public class GeneralCoreCipherTextConverter {

    /**
     * List order is the order of the header tests: the serializable converter is asked before the
     * binary one, so bytes that pass both tests are read as serialized.
     */
    private static final List<IConverter<KmsCoreCipherText>> CORE_CIPHER_TEXT_CONVERTER_LIST;
    // 这里指定了当前的 Cipher，新产生的 Cipher 会使用这个转换器
    private static final IConverter<KmsCoreCipherText> CURRENT_CIPHER_TEXT_CONVERTER = new BinCoreCipherTextConverter();

    static {
        // 这里按照顺序注册，依次遍历解码
        CORE_CIPHER_TEXT_CONVERTER_LIST = Stream.<IConverter<KmsCoreCipherText>>of(new SerializableCoreCipherTextConverter(), CURRENT_CIPHER_TEXT_CONVERTER)//
                .collect(Collectors.toList());
    }

    /**
     * 解析 KmsCoreCipher 对象
     * @param coreCipherInBase64 序列化后的内容，需要先解析成字节数组，再转换成密文对象
     * @return 核心密文对象，没有匹配的转换器时为 null
     */
    public static KmsCoreCipherText parseCoreCipherText(String coreCipherInBase64) {
        // 序列化内容，Base64 解码
        byte[] cipherBytes = EncoderUtil.decodeFromBase64(coreCipherInBase64);

        // 遍历 KmsCoreCipherText 的转换器
        for (IConverter<KmsCoreCipherText> converter : CORE_CIPHER_TEXT_CONVERTER_LIST) {
            // 判定是否匹配
            if (converter.isHeaderMatched(cipherBytes)) {
                // 解码
                return converter.unmarshal(cipherBytes);
            }
        }

        // 适配失败，即没有找到和 cipherInBase64 匹配的 KmsCoreCipherText
        return null;
    }

    /**
     * 将密文对象，序列化成字符串
     * @param kmsCoreCipherText 核心密文
     * @return Base64 编码后的核心密文
     */
    public static String buildCoreCipherText(KmsCoreCipherText kmsCoreCipherText) {
        // Always the binary converter, whatever format the object was parsed from.
        return EncoderUtil.encodeToBase64(CURRENT_CIPHER_TEXT_CONVERTER.marshal(kmsCoreCipherText));
    }

}
