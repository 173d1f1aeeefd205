package com.huawei.mateinfo.sdk.common.spring.dynamic;

/**
 * Dynamic bean resolver
 *
 */
public interface DynamicBeanResolver<T> {

    /**
     * Resolve the bean instance
     *
     * @param clazz Bean class
     * @return Bean instance
     */
    T get(Class<? extends T> clazz);
}
