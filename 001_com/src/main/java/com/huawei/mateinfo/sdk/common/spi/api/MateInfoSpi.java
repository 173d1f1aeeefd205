/*
 * Runtime-retained class annotation that makes a provider visible to the service loader, giving
 * its lookup name, comma-separated groups, priority, active flag and injector name.
 */
package com.huawei.mateinfo.sdk.common.spi.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MateInfoSpi {
    String name() default "${class.name}";

    String group() default "default";

    int priority() default -1;

    boolean active() default false;

    // 支持的注入服务有spring
    String inject() default "none";
}
