/*
 * Builds a single shared converter once, at class load, over the three ciphertext model classes,
 * each mapped to its own version converter.
 */
package com.huawei.us.kms.convertor;

import com.huawei.us.kms.api.model.ciphertext.CipherText;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.convertor.ciphertext.CipherTextV1Converter;
import com.huawei.us.kms.convertor.ciphertext.CipherTextV2Converter;
import com.huawei.us.kms.convertor.ciphertext.CipherTextV2ExtendedConverter;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Cipher 的转换容器
 */
@Slf4j
public class CipherTextConvertersContainer {

    /**
     * 映射 Cipher 的转换工厂
     */
    private static final GenericConverter<ICipherText> CIPHER_TEXT_CONVERTER;

    static {

        // Keys are concrete classes so that marshal can pick a converter from an instance's type,
        // while unmarshal picks one by testing headers.
        Map<Class<? extends ICipherText>, IConverter<? extends ICipherText>> cipherTextFactoryMap = new HashMap<>();

        cipherTextFactoryMap.put(CipherText.class, new CipherTextV1Converter());
        cipherTextFactoryMap.put(CipherTextV2.class, new CipherTextV2Converter());
        cipherTextFactoryMap.put(CipherTextV2Extended.class, new CipherTextV2ExtendedConverter());

        // GenericConverter copies these entries, so the local map is not used after this line.
        CIPHER_TEXT_CONVERTER = new GenericConverter<>(cipherTextFactoryMap);
    }

    public static GenericConverter<ICipherText> getCipherTextConverter() {
        return CIPHER_TEXT_CONVERTER;
    }
}
