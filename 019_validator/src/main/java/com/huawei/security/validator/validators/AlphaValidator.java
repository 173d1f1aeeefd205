/*
 * Accepts identifiers: a letter or underscore followed by any mix of letters, digits and
 * underscores, so "_a1" passes and "1a" fails.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;

/**
 *
 * AlphaValidator
 */
public class AlphaValidator extends AbstractValidator {
    private static final String ALPHA_REGEXP = "^([a-zA-Z_]([a-zA-Z0-9_])*)$";

    @Override
    protected String getReg() {
        return ALPHA_REGEXP;
    }

    @Override
    protected String getValidatorName() {
        return ValidatorEnum.ALPHA_VALIDATOR.name();
    }
}
