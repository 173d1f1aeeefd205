/*
 * Checks a key alias, after normalizing it with a shared string helper, against a pattern of ASCII
 * letters, digits and underscores.
 */
package com.huawei.us.kms.api.validation.validator;

import com.huawei.us.kcms.common.base.validation.utils.RegExpExecutor;
import com.huawei.us.kcms.common.base.validation.utils.UsStringUtils;
import com.huawei.us.kms.api.validation.annotation.KeyAlias;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class KeyAliasValidator implements ConstraintValidator<KeyAlias, String> {
    @Override
    public void initialize(final KeyAlias constraintAnnotation) {
        // nothing to do now
    }

    @Override
    public boolean isValid(final String aliasName, final ConstraintValidatorContext constraintValidatorContext) {
        if (null == aliasName) {
            // a null alias passes this validator
            return true;
        }
        // The pattern is applied to the normalized string, not the raw alias.
        final String trimmedName = UsStringUtils.normalizeString(aliasName);
        // The star quantifier lets an empty string match, so empty input is not rejected by the
        // pattern.
        return RegExpExecutor.validate("[0-9a-zA-Z_]*", true, trimmedName, false);
    }
}
