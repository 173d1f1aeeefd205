package com.huawei.mateinfo.sdk.common.env;

/**
 * Environment的配置获取器，用于解析Environment中的数据，参考PropertyResolver的定义，重新定义在核心包中
 */
public interface PropertyResolver {

    /**
     * 检测环境配置文件中是否包含某些属性
     *
     * @param key 属性key值
     * @return 属性是否存在
     */
    boolean containsProperty(String key);

    /**
     * 获取环境配置文件中某个属性的值。没有则返回null
     *
     * @param key 属性key值
     */
    String getProperty(String key);

    /**
     * 获取环境配置文件中某个属性的值。没有则返回缺省值
     *
     * @param key          属性key值
     * @param defaultValue 默认值
     */
    String getProperty(String key, String defaultValue);

    /**
     * 获取某个属性的类型指定。没有则返回null
     *
     * @param key        属性key值
     * @param targetType 属性类型
     * @param <T>        属性类
     * @return 属性的值，可能为null
     */
    <T> T getProperty(String key, Class<T> targetType);

    /**
     * 获取某个属性的类型指定。没有则返回默认值
     *
     * @param key          属性key值
     * @param targetType   属性类型
     * @param defaultValue 默认值
     * @param <T>          属性类
     *
     * @return 属性的值，没有则为默认值
     */
    <T> T getProperty(String key, Class<T> targetType, T defaultValue);
}
