package com.huawei.us.kcms.common.base.validation.annotation;

import com.huawei.us.kcms.common.base.validation.validator.DeleteFlagValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 删除标志校验 (0 或 1)
 */
@Documented
@Constraint(validatedBy = DeleteFlagValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DeleteFlag {

    // This message is reported when DeleteFlagValidator rejects a value.
    String message() default "invalid deleteflag value";

    // Bean Validation requires groups and payload on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
