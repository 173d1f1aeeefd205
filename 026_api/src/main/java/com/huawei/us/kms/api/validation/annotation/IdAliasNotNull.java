package com.huawei.us.kms.api.validation.annotation;

import com.huawei.us.kms.api.validation.validator.IdAliasValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 工作密钥 ID 和别名至少一个非空
 */
@Documented
@Constraint(validatedBy = IdAliasValidator.class)
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface IdAliasNotNull {

    // Placed on the type, because one rule covers both the id and the alias field.
    String message() default "id and alias must not both be empty";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
