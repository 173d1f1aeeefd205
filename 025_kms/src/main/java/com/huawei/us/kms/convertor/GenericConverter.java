/*
 * Dispatches parsing and writing over a copied map from model class to converter: parsing picks a
 * converter by header, writing picks one by the instance.
 */
package com.huawei.us.kms.convertor;

import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.api.util.GenericUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 范型转换器
 */
@Slf4j
public class GenericConverter<T> {

    /**
     * 映射工厂
     */
    private final Map<Class<? extends T>, IConverter<? extends T>> CONVERTER_MAP = new HashMap<>();

    public GenericConverter(Map<Class<? extends T>, IConverter<? extends T>> factoryMap) {

        CONVERTER_MAP.putAll(factoryMap);
    }

    /**
     * 对所有转换器进行遍历，解析内容
     *
     * 根据头，判断类型，然后将字节流按照不同版本进行解析
     * @param cipherBytes 密文字节流内容
     * @return 密文模型，没有匹配的转换器时为 null
     */
    public T unmarshal(byte[] cipherBytes) {

        // HashMap values come in no fixed order, so when more than one header test matches, which
        // converter wins is not defined.
        for (IConverter<? extends T> iConverter : CONVERTER_MAP.values()) {

            if (iConverter.isHeaderMatched(cipherBytes)) {
                return iConverter.unmarshal(cipherBytes);
            }
        }

        return null;
    }

    /**
     * 根据实例的真实类型，找到对应的转换器进行序列化
     *
     * @param iCipherText 密文模型
     * @return 字节流形式的密文内容
     * @param <T1> 泛型扩展 T
     */
    public <T1 extends T> byte[] marshal(T1 iCipherText) {
        // The raw IConverter cast lets the looked-up converter, which is typed for some subtype of
        // T, accept this instance.
        return ((IConverter) GenericUtil.getMappedTargetByInstance(CONVERTER_MAP, iCipherText)) //
                .marshal(iCipherText);

    }
}
