package com.huawei.us.kms.api.validation.validator;

import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyRegisterRequest;
import com.huawei.us.kms.api.validation.annotation.KeyLengthContent;

import java.util.Base64;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class KeyLengthContentValidator implements ConstraintValidator<KeyLengthContent, WorkingKeyRegisterRequest> {

    @Override
    public void initialize(final KeyLengthContent constraintAnnotation) {
        // nothing to do now
    }

    /**
     * With key content present, the declared length in bits must equal the decoded byte count
     * times eight.
     */
    @Override
    public boolean isValid(final WorkingKeyRegisterRequest request, final ConstraintValidatorContext context) {
        if (StringUtils.isEmpty(request.getKeyContent())) {
            return true;
        }
        // Invalid Base64 makes the decoder throw instead of returning false.
        final byte[] keyByte = Base64.getDecoder().decode(request.getKeyContent());
        // The shift by 3 multiplies by 8: 32 decoded bytes require a key length of 256.
        // An absent key length passes, as it does in KeyLengthValidator.
        return !ArrayUtils.isEmpty(keyByte)
            && (request.getKeyLength() == null || keyByte.length << 3 == request.getKeyLength());
    }
}
