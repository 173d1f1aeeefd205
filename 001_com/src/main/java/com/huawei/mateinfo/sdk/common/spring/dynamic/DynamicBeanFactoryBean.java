package com.huawei.mateinfo.sdk.common.spring.dynamic;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Dynamic bean factory
 *
 */
public class DynamicBeanFactoryBean extends AbstractFactoryBean<Object> {

    /**
     * Set from the bean definition's property values; also reported by getObjectType so injection
     * by interface type can match before the instance exists.
     */
    private Class<?> dynamicBeanClass;

    /**
     * The JDK proxy built by the post-processor; this factory never creates anything itself.
     */
    private Object dynamicBeanProxy;

    /**
     * Get dynamic bean class
     *
     * @return Dynamic bean class
     */
    public Class<?> getDynamicBeanClass() {
        return dynamicBeanClass;
    }

    /**
     * Set dynamic bean class
     *
     * @param dynamicBeanClass Dynamic bean class
     */
    public void setDynamicBeanClass(Class<?> dynamicBeanClass) {
        this.dynamicBeanClass = dynamicBeanClass;
    }

    /**
     * Get dynamic bean proxy
     *
     * @return Dynamic bean proxy
     */
    public Object getDynamicBeanProxy() {
        return dynamicBeanProxy;
    }

    /**
     * Set dynamic bean proxy
     *
     * @param dynamicBeanProxy Dynamic bean proxy
     */
    public void setDynamicBeanProxy(Object dynamicBeanProxy) {
        this.dynamicBeanProxy = dynamicBeanProxy;
    }

    @Override
    public Class<?> getObjectType() {
        return dynamicBeanClass;
    }

    /**
     * AbstractFactoryBean caches this as a singleton by default, so every injection point shares
     * the one proxy.
     */
    @Override
    protected Object createInstance() throws Exception {
        return dynamicBeanProxy;
    }
}
