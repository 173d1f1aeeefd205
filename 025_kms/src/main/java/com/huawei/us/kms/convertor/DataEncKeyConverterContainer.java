/*
 * Builds a shared converter once, at class load, mapping the two data encryption key versions to
 * their converters; the private constructor leaves only the static getter.
 */
package com.huawei.us.kms.convertor;

import com.huawei.us.kms.api.model.ciphertext.AbstractDataEncKey;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV2;
import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.convertor.ciphertext.DataEncryptionKeyV1Converter;
import com.huawei.us.kms.convertor.ciphertext.DataEncryptionKeyV2Converter;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册的映射工厂
 */
public class DataEncKeyConverterContainer {

    /**
     * 映射 DataEncKey 的转换工厂
     */
    private static final GenericConverter<AbstractDataEncKey> DATA_ENC_KEY_CONVERTER;

    static {

        // Marshal selects a converter from this map by the instance, while unmarshal tries these
        // converters by header.
        Map<Class<? extends AbstractDataEncKey>, IConverter<? extends AbstractDataEncKey>> dataEncKeyMap = new HashMap<>();

        dataEncKeyMap.put(DataEncKeyV1.class, new DataEncryptionKeyV1Converter());
        dataEncKeyMap.put(DataEncKeyV2.class, new DataEncryptionKeyV2Converter());

        DATA_ENC_KEY_CONVERTER = new GenericConverter<>(dataEncKeyMap);
    }

    private DataEncKeyConverterContainer() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static GenericConverter<AbstractDataEncKey> getDataEncKeyConverter() {
        return DATA_ENC_KEY_CONVERTER;
    }
}
