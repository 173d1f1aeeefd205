/*
 * Exposes a Spring bean as a JDK dynamic proxy over the interface from determineObjectType, so the
 * injected bean never changes while the object doing the work can. Each proxied call, including
 * equals, hashCode and toString, asks determineTargetInstance for a target and invokes the same
 * method on it.
 */
package com.huawei.mateinfo.sdk.common.spi.spring;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.util.ClassUtils;

public abstract class AbstractMateInfoSpiFactoryBean<T> extends AbstractFactoryBean<T> {

    @Override
    public Class<?> getObjectType() {
        return determineObjectType();
    }

    @Override
    protected T createInstance() {
        try {
            // Every call is delegated to the target instance resolved at invocation time
            return (T)Proxy.newProxyInstance(ClassUtils.getDefaultClassLoader(),
                    new Class<?>[] {determineObjectType()},
                    (proxy, method, args) -> {
                        try {
                            return method.invoke(determineTargetInstance(), args);
                        } catch (InvocationTargetException ex) {
                            // Unwraps the reflection wrapper so callers get the exception the
                            // target itself threw.
                            throw ex.getTargetException();
                        }
                    });
        } catch (Exception e) {
            throw new MateInfoRuntimeException();
        }
    }

    protected abstract Class<? extends T> determineObjectType();

    protected abstract T determineTargetInstance();
}
