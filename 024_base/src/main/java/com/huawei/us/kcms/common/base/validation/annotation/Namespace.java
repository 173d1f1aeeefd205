package com.huawei.us.kcms.common.base.validation.annotation;

import com.huawei.us.kcms.common.base.validation.validator.NamespaceValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 命名空间校验 (Kubernetes 命名空间名)
 */
@Documented
@Constraint(validatedBy = NamespaceValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespace {

    // This message is reported when NamespaceValidator rejects a value.
    String message() default "invalid namespace value";

    // Bean Validation requires groups and payload on every constraint annotation, even when they
    // are unused.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
