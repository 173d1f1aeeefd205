/*
 * Base for adapters that forward calls to a Spring bean of type T. The bean is looked up by the
 * class given to the constructor each time getAdaptee is called, so subclasses hold no bean
 * reference.
 */
package com.huawei.mateinfo.ipa.common;

import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象适配器
 */
public abstract class AbstractAdapter<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAdapter.class);

    private T adaptee;
    private Class<T> adapteeClass;

    public AbstractAdapter(Class<T> adapteeClass) {
        this.adapteeClass = adapteeClass;
    }

    /**
     * 获取代理对象
     */
    protected T getAdaptee() {
        // 每次调用都从Spring容器中获取
        return SpringContext.getBean(adapteeClass);
    }
}
