/*
 * Registers one bean for each interface annotated with DynamicBean that is found on the classpath
 * under a fixed base package, and does so while the bean factory is post-processed.
 * DynamicBeanScanner finds the candidate interfaces. Each one is loaded and wrapped in a JDK proxy
 * whose DynamicBeanInvocationHandler forwards calls to whatever the annotation's resolver returns.
 * A DynamicBeanFactoryBean definition holding that proxy and the interface type is then added to
 * the registry. Because this runs before ordinary beans are created, other beans can inject the
 * interface as if it had an implementation.
 */
package com.huawei.mateinfo.sdk.common.spring.dynamic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * BeanFactoryPostProcessor of registered dynamic bean definition
 *
 */
@Component("mateinfo.sdk.DynamicBeanFactoryPostProcessor")
public class DynamicBeanFactoryPostProcessor implements BeanFactoryPostProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicBeanFactoryPostProcessor.class);

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Only a BeanDefinitionRegistry can accept new definitions, so any other factory gets an
        // error log and no dynamic beans at all.
        if (!(beanFactory instanceof BeanDefinitionRegistry)) {
            LOGGER.error("Failed to register dynamic bean definitions, bean factory is not instance of BeanDefinitionRegistry.");
            return;
        }

        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;

        // The scanner turns off default filters, so the DynamicBean include filter added next is
        // the only thing that selects types, and the scanner itself then keeps only independent
        // interfaces.
        ClassPathScanningCandidateComponentProvider classScanner = new DynamicBeanScanner();

        AnnotationTypeFilter annotationTypeFilter = new AnnotationTypeFilter(DynamicBean.class);
        classScanner.addIncludeFilter(annotationTypeFilter);

        // Only types in this base package and its subpackages are scanned.
        Set<BeanDefinition> beanDefinitionSet = classScanner.findCandidateComponents("com.huawei.mateinfo");

        for (BeanDefinition beanDefinition : beanDefinitionSet) {
            // This check guards the cast below, and definitions of any other kind are skipped
            // silently.
            if (beanDefinition instanceof AnnotatedBeanDefinition) {
                registerBeans(beanDefinitionRegistry, beanFactory.getBeanClassLoader(),
                        (AnnotatedBeanDefinition) beanDefinition);
            }
        }
    }

    /**
     * Register the specified bean definition
     *
     * @param beanDefinitionRegistry BeanDefinition registry
     * @param classLoader            Class loader
     * @param annotatedBeanDefinition Bean definition with annotation
     */
    private void registerBeans(BeanDefinitionRegistry beanDefinitionRegistry, ClassLoader classLoader, AnnotatedBeanDefinition annotatedBeanDefinition) {
        String className = annotatedBeanDefinition.getBeanClassName();

        Class<?> dynamicBeanClass = loadDynamicBeanClass(className, classLoader);
        // Null means the class could not be loaded or is itself an annotation type, and in either
        // case the candidate is skipped.
        if (null == dynamicBeanClass) {
            return;
        }

        // The annotation instance is passed to the handler, which reads its resolver class only
        // when the proxy is first called; null skips registration.
        DynamicBean dynamicBean = AnnotationUtils.findAnnotation(dynamicBeanClass, DynamicBean.class);
        if (null == dynamicBean) {
            return;
        }

        InvocationHandler invocationHandler = new DynamicBeanInvocationHandler(dynamicBeanClass, dynamicBean);

        // The proxy implements only the scanned interface and is created with Spring's default
        // class loader, which must be able to see that interface even though the class was loaded
        // with the factory's bean class loader.
        Object dynamicBeanProxy = Proxy.newProxyInstance(ClassUtils.getDefaultClassLoader(), new Class[]{dynamicBeanClass}, invocationHandler);

        RootBeanDefinition beanDefinition = new RootBeanDefinition();
        beanDefinition.setBeanClass(DynamicBeanFactoryBean.class);
        // Marking the definition primary makes this bean win by-type injection when another bean
        // of the same interface type is also registered.
        beanDefinition.setPrimary(true);
        // Both values are applied through DynamicBeanFactoryBean's setters. getObjectType then
        // reports the interface so type-based lookups match, and createInstance hands back this
        // one prebuilt proxy.
        beanDefinition.getPropertyValues().addPropertyValue("dynamicBeanClass", dynamicBeanClass);
        beanDefinition.getPropertyValues().addPropertyValue("dynamicBeanProxy", dynamicBeanProxy);

        // The bean is named by the interface's fully qualified name, so an interface a.b.Foo is
        // registered as "a.b.Foo".
        beanDefinitionRegistry.registerBeanDefinition(dynamicBeanClass.getName(), beanDefinition);
    }

    /**
     * Load class
     *
     * @param className   className
     * @param classLoader Class loader
     * @return Class
     */
    private Class<?> loadDynamicBeanClass(String className, ClassLoader classLoader) {
        try {
            Class<?> dynamicBeanClass = ClassUtils.resolveClassName(className, classLoader);
            // Annotation types are interfaces too and can pass the interface-only scan when
            // meta-annotated with DynamicBean, so they are rejected here.
            if (!dynamicBeanClass.isAnnotation()) {
                return dynamicBeanClass;
            }
        } catch (IllegalArgumentException ex) {
            // resolveClassName reports a missing or unlinkable class as IllegalArgumentException,
            // so the class is logged and skipped instead of failing startup.
            LOGGER.warn("Failed to load class with name {}, ignore to register as dynamic bean.", className, ex);
        }
        return null;
    }
}
