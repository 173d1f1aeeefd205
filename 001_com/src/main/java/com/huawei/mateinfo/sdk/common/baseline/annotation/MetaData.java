package com.huawei.mateinfo.sdk.common.baseline.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Description: Information describing adc engines.
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MetaData {
    /**
     * Version number of engine.
     *
     * @return string
     */
    String version() default "1.0";

    /**
     * Engine identifier.
     *
     * @return string
     */
    String engine();

    /**
     * Status of engine.
     *
     * @return string
     */
    String status() default "stable";

    /**
     * Name of engine.
     *
     * @return string
     */
    String name();

    /**
     * Description of engine.
     *
     * @return description
     */
    String description();

    /**
     * Legacy of engine.
     *
     * @return whether the engine is legacy
     */
    boolean legacy() default false;
}
