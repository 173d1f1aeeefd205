package com.huawei.mateinfo.sdk.common.spring.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dynamic bean
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface DynamicBean {

    /**
     * Specify the bean instance resolver
     *
     * @return Specified resolver class
     */
    Class<? extends DynamicBeanResolver> resolver();
}
