/*
 * Collects the outcome of validating one parameter: a pass/fail flag, any number of error messages
 * and an optional value. It starts as passed with no messages. The constructors and add methods
 * only append messages; the flag changes only through the boolean constructors or
 * setValidateResule.
 */
package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

public class ValidatorResult {
    /**
     * Final and only ever appended to; the getter returns this same list, so callers can change
     * it.
     */
    private final List<ErrorMessage> errorMessages = new ArrayList<ErrorMessage>(4);

    private boolean validatePassed = true;

    private Object paramValue;

    public ValidatorResult() {

    }

    public ValidatorResult(boolean validateResule) {
        this(validateResule, null);
    }

    public ValidatorResult(boolean validateResule, ErrorMessage errorMessageParams) {
        this.validatePassed = validateResule;
        if (errorMessageParams != null) {
            this.errorMessages.add(errorMessageParams);
        }
    }

    /**
     * Adds one message but leaves validatePassed at its default of true.
     */
    public ValidatorResult(String errorCode, String errorDesc) {
        errorMessages.add(new ErrorMessage(errorCode, errorDesc));
    }

    public List<ErrorMessage> getErrorMessageParams() {
        return errorMessages;
    }

    /**
     * Despite the setter name, this appends to the list rather than replacing it.
     */
    public void setErrorMessageParams(ErrorMessage errorMessageParams) {
        this.errorMessages.add(errorMessageParams);
    }

    public void addErrorMessageParams(ErrorMessage errorMessageParams) {
        this.errorMessages.add(errorMessageParams);
    }

    public void addErrorMessage(String errorCode, String errorDesc) {
        this.errorMessages.add(new ErrorMessage(errorCode, errorDesc));
    }

    public boolean isValidateResule() {
        return validatePassed;
    }

    public void setValidateResule(boolean validateResule) {
        this.validatePassed = validateResule;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public void setParamValue(Object paramValue) {
        this.paramValue = paramValue;
    }

    @Override
    public String toString() {
        // paramValue is not included in this text.
        return "ValidatorResult [errorMessages=" + errorMessages + ", validatePassed=" + validatePassed + "]";
    }
}
