package com.huawei.us.kms.api.validation.validator;

import com.huawei.us.kms.api.validation.annotation.KeyLength;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class KeyLengthValidator implements ConstraintValidator<KeyLength, Integer> {

    @Override
    public void initialize(final KeyLength constraintAnnotation) {
        // nothing to do now
    }

    @Override
    public boolean isValid(final Integer value, final ConstraintValidatorContext context) {
        // Whole-byte lengths pass: 256 passes, 250 fails; 0 and null also pass.
        return value == null || value % 8 == 0;
    }
}
