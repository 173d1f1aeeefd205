package com.huawei.us.wsf.validator;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.us.common.string.UsStringUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * input validator for XEE black words that contain <!DOCTYPE or <!ENTITY
 */
public class UsXxeBlackValidator implements Validator {
    /**
     * Matches only the markup opener, so input that merely names DOCTYPE or ENTITY without "<!"
     * passes.
     */
    private static final String XEE_REGEXP = "<!(DOCTYPE|ENTITY)";
    
    /**
     * verify if input is valid
     * 
     * @param inputValidate
     *            input string to be verified
     * @param validateRuleMap
     *            not used
     * @param errorKey
     *            error key set when input is invalid
     * @param errorMessage
     *            error message set when input is invalid
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        // Input is normalized before matching so equivalent encodings of the markers are caught
        // too.
        String input = UsStringUtils.normalizeString(String.valueOf(inputValidate));
        boolean validateResule = false;
        ValidatorResult result = new ValidatorResult();
        
        // Empty input skips the match and is treated as valid.
        if (StringUtils.isNotEmpty(input)) {
            // A match means forbidden markup was found, so true here marks the input as invalid;
            // the result is inverted below.
            validateResule = RegExpExecutor.validate(XEE_REGEXP, true, input, true);
        }
        
        if (!validateResule) {
            // the input is OK
            result.setValidateResule(true);
            return result;
        }
        else {
            // the input is invalid
            result.setValidateResule(false);
            ErrorMessage em = new ErrorMessage();
            em.setErrorKey(errorKey);
            em.setErrorMessage(errorMessage);
            result.setErrorMessageParams(em);
            return result;
        }
    }
}
