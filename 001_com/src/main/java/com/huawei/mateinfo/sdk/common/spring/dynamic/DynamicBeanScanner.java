/*
 * Scans the classpath for interfaces only, since dynamic beans are proxies of interfaces. Any
 * exception while reading or matching a class marks it as a non-candidate, so one unreadable class
 * does not stop the whole scan.
 */
package com.huawei.mateinfo.sdk.common.spring.dynamic;

import com.huawei.mateinfo.sdk.common.exception.ExceptionUtils;

import java.io.IOException;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.classreading.MetadataReader;

/**
 * Component for scanning dynamic bean
 *
 */
public class DynamicBeanScanner extends ClassPathScanningCandidateComponentProvider {

    public DynamicBeanScanner() {
        // Passing false turns off the default component filters.
        super(false);
    }

    @Override
    protected boolean isCandidateComponent(MetadataReader metadataReader) throws IOException {
        try {
            return super.isCandidateComponent(metadataReader);
        } catch (Exception ignore) {
            ExceptionUtils.ignore(ignore);
            return false;
        }
    }

    /**
     * This replaces the default test, which wants concrete classes, with one that keeps only
     * top-level or static nested interfaces.
     */
    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        try {
            return beanDefinition.getMetadata().isIndependent() && beanDefinition.getMetadata().isInterface();
        } catch (Exception ignore) {
            ExceptionUtils.ignore(ignore);
            return false;
        }
    }


}
