/*
 * Handles every method called on a dynamic-bean proxy, including equals, hashCode and toString, by
 * forwarding it to a target fetched from the resolver named in the DynamicBean annotation. The
 * resolver is built once, on the first call, through its no-argument constructor. It is then asked
 * for a target on every invocation, and each target is checked for null and type before the method
 * is invoked on it reflectively. Both dependencyType and dynamicBean must be set, by the
 * two-argument constructor or the setters, before the proxy is used.
 */
package com.huawei.mateinfo.sdk.common.spring.dynamic;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.beans.BeanInstantiationException;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

/**
 * InvocationHandler for dynamic bean
 *
 */
public class DynamicBeanInvocationHandler implements InvocationHandler {

    /**
     * The memoized supplier builds the resolver lazily and only once, even under concurrent calls,
     * so a resolver class that cannot be built fails at first use rather than at startup.
     */
    private final Supplier<DynamicBeanResolver> supplier = Suppliers.memoize(() -> initDynamicBeanResolver());

    private Class<?> dependencyType;

    private DynamicBean dynamicBean;

    /**
     * This constructor leaves both fields null, so the setters must fill them before any
     * invocation.
     */
    public DynamicBeanInvocationHandler() {

    }

    public DynamicBeanInvocationHandler(Class<?> dependencyType, DynamicBean dynamicBean) {
        this.dependencyType = dependencyType;
        this.dynamicBean = dynamicBean;
    }

    /**
     * Get type of dependency
     *
     * @return Type of dependency
     */
    public Class<?> getDependencyType() {
        return dependencyType;
    }

    /**
     * Set type of dependency
     *
     * @param dependencyType Type of dependency
     * @return itself
     */
    public DynamicBeanInvocationHandler setDependencyType(Class<?> dependencyType) {
        this.dependencyType = dependencyType;
        return this;
    }

    /**
     * Get dynamic bean
     *
     * @return Dynamic bean
     */
    public DynamicBean getDynamicBean() {
        return dynamicBean;
    }

    /**
     * Set dynamic bean
     *
     * @param dynamicBean Dynamic bean
     * @return itself
     */
    public DynamicBeanInvocationHandler setDynamicBean(DynamicBean dynamicBean) {
        this.dynamicBean = dynamicBean;
        return this;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // The target is resolved again on every call, so the resolver may return a different
        // instance each time.
        DynamicBeanResolver dynamicBeanResolver = supplier.get();
        Object bean = dynamicBeanResolver.get(dependencyType);
        if (null == bean) {
            throw new IllegalAccessException("Failed to get a valid dynamic bean, null return.");
        }
        // A target that does not implement the interface is rejected here, before method.invoke
        // can fail on it.
        if (!ClassUtils.isAssignable(dependencyType, bean.getClass())) {
            throw new IllegalAccessException("Failed to get a valid dynamic bean, class not matched.");
        }

        try {
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            // The reflective wrapper is unwrapped so that callers of the proxy see the exception
            // the target method actually threw.
            throw e.getCause();
        }
    }

    /**
     * Init resolver
     *
     * @return Dynamic bean resolver
     */
    private DynamicBeanResolver initDynamicBeanResolver() {
        Class<? extends DynamicBeanResolver> resolverClass = dynamicBean.resolver();
        return instantiate(resolverClass);
    }

    /**
     * Instantiate class
     *
     * @param clazz Class to instantiate
     * @param <T>   Class type
     * @return Class instance
     * @throws BeanInstantiationException Instantiation error
     */
    private static <T> T instantiate(Class<T> clazz) throws BeanInstantiationException {
        Assert.notNull(clazz, "Class must not be null");
        // Interfaces are rejected up front. Below, an abstract class surfaces as
        // InstantiationException and a class without a no-argument constructor as
        // NoSuchMethodException, each wrapped in BeanInstantiationException.
        if (clazz.isInterface()) {
            throw new BeanInstantiationException(clazz, "Specified class is an interface");
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (InstantiationException ex) {
            throw new BeanInstantiationException(clazz, "Is it an abstract class?", ex);
        } catch (IllegalAccessException ex) {
            throw new BeanInstantiationException(clazz, "Is the constructor accessible?", ex);
        } catch (NoSuchMethodException ex) {
            throw new BeanInstantiationException(clazz, "Is the method not exist?", ex);
        } catch (InvocationTargetException ex) {
            throw new BeanInstantiationException(clazz, "Is the target anomaly?", ex);
        }
    }
}
