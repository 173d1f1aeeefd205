package com.huawei.us.kms.api.validation.annotation;

import com.huawei.us.kms.api.validation.validator.KeyAliasValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 工作密钥别名校验: 字母, 数字, 下划线
 */
@Documented
@Constraint(validatedBy = KeyAliasValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyAlias {

    // No TYPE target: this checks a single alias value on a field, parameter or getter.
    String message() default "invalid key alias";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
