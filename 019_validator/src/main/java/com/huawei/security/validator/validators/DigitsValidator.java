/*
 * Accepts strings made only of one or more digits, so "0042" passes while "" and "4.2" fail.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;

/**
 *
 * DigitsValidator
 */
public class DigitsValidator extends AbstractValidator {
    private static final String DIGITS_REGEXP = "^\\d+$";

    @Override
    protected String getReg() {
        return DIGITS_REGEXP;
    }

    @Override
    protected String getValidatorName() {
        return ValidatorEnum.DIGITS_VALIDATOR.name();
    }
}
