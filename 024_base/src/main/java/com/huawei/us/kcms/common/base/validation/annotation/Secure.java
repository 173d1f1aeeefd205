package com.huawei.us.kcms.common.base.validation.annotation;

import com.huawei.us.kcms.common.base.validation.validator.SecureValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 英文,中文,数字,中划线,下划线,@和,的校验
 */
@Documented
@Constraint(validatedBy = SecureValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Secure {

    // This message is reported when SecureValidator rejects a value.
    String message() default "invalid secure value";

    // Bean Validation requires groups and payload on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
