package com.huawei.mateinfo.sdk.common.baseline.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Description: adc configuration items.
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigurationItem {
    /**
     * Name of configuration item.
     *
     * @return string
     */
    String value() default "";

    /**
     * Type of configuration item.
     *
     * @return string
     */
    String type() default "";
}
