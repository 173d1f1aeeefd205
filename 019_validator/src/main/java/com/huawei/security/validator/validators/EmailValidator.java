/*
 * Accepts an address made of a local part of letters, digits and many symbols, then @, a domain,
 * and a final label of 2 to 8 letters.
 */
package com.huawei.security.validator.validators;

/**
 * EmailValidator
 */
public class EmailValidator extends AbstractValidator {
    private static final String EMAIL_REGEXP =
            "^[A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5!#\\$%&'\\*\\+\\-\\/=\\?\\^_`{\\|}~]+\\@[A-Za-z0-9_\\-\\.]+\\.[A-Za-z]{2,8}$";

    @Override
    protected String getReg() {
        return EMAIL_REGEXP;
    }

    @Override
    protected String getValidatorName() {
        return "EMAIL_VALIDATOR";
    }

}
