/*
 * Template for regex-based validators: a subclass supplies the pattern through getReg and,
 * optionally, a name through getValidatorName, and inputValidate runs that pattern against the
 * input through RegExpExecutor. A null input or a non-match puts the error key, message and
 * validator name on a fresh ValidatorResult. A match returns that fresh result with nothing set on
 * it.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * AbstractValidator
 *
 */
public abstract class AbstractValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * getReg
     *
     * @return String
     */
    protected abstract String getReg();

    /**
     * getValidatorName
     *
     * @return String
     */
    protected String getValidatorName() {
        // Subclasses that do not override this report an empty name in their log lines and error
        // results.
        return "";
    }

    /**
     * inputValidate template
     *
     * @param inputValidate the Object value which need to be validate.
     * @param validateRuleMap include key-value of attributes.
     * @param errorKey error key.
     * @param errorMessage error message.
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // Null is rejected before the pattern is consulted, so getReg is never called for a null
        // input.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, getValidatorName());
            return result;
        }
        boolean validateResult = RegExpExecutor.validate(getReg(), true, inputValidate, false);
        if (!validateResult) {
            LOG.error("[WSF-ParamValidate] {} validate fail.", getValidatorName());
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, getValidatorName());
        }
        return result;
    }
}
