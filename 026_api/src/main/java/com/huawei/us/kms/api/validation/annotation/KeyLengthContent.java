package com.huawei.us.kms.api.validation.annotation;

import com.huawei.us.kms.api.validation.validator.KeyLengthContentValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 导入密钥内容长度与声明的密钥长度一致
 */
@Documented
@Constraint(validatedBy = KeyLengthContentValidator.class)
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyLengthContent {

    // TYPE only, because the check compares two fields of the same object.
    String message() default "key length does not match key content";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
