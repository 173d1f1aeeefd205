/*
 * Passes a working key identifier or modify request only when its id or its alias is non-empty,
 * using one rule for both types.
 */
package com.huawei.us.kms.api.validation.validator;

import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyModifyRequest;
import com.huawei.us.kms.api.validation.annotation.IdAliasNotNull;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class IdAliasValidator implements ConstraintValidator<IdAliasNotNull, Object> {

    @Override
    public void initialize(final IdAliasNotNull constraintAnnotation) {
        // nothing to do for now
    }

    @Override
    public boolean isValid(final Object value, final ConstraintValidatorContext context) {
        if (value instanceof WorkingKeyIdentifier) {
            final WorkingKeyIdentifier identifier = (WorkingKeyIdentifier) value;
            // Either field is enough: empty id with alias "k1" passes, while null id and empty
            // alias fail.
            return !StringUtils.isEmpty(identifier.getId()) || !StringUtils.isEmpty(identifier.getAlias());
        }

        if (value instanceof WorkingKeyModifyRequest) {
            final WorkingKeyModifyRequest modifyRequest = (WorkingKeyModifyRequest) value;
            return !StringUtils.isEmpty(modifyRequest.getId()) || !StringUtils.isEmpty(modifyRequest.getAlias());
        }

        // Any other type fails, and so does null.
        return false;
    }
}
