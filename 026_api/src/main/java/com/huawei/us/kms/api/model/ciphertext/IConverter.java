package com.huawei.us.kms.api.model.ciphertext;

/**
 * 转换器接口
 */
public interface IConverter<T> {

    /**
     * 用content判断是否是自己可以处理的格式
     *
     * @param content 待验证对象
     * @return 是否可以处理
     */
    boolean isHeaderMatched(byte[] content);

    /**
     * byte[]转java对象
     *
     * @param content 密文信息或DEK密文信息
     * @return 转换后的对象
     */
    T unmarshal(byte[] content);

    /**
     * java对象转byte[]
     *
     * @param obj 密文信息或DEK密文信息
     * @return 对象的byte[]数据
     */
    byte[] marshal(T obj);
}
