package com.huawei.us.kms.api.validation.annotation;

import com.huawei.us.kms.api.validation.validator.KeyLengthValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 密钥长度校验: 整字节位数
 */
@Documented
@Constraint(validatedBy = KeyLengthValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyLength {

    // message, groups and payload are the members Bean Validation requires of every constraint
    // annotation.
    String message() default "invalid key length";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
