package com.huawei.security.checkengine.bean;

/**
 * Result of a check: passed until a rule refuses the input, then carries the error message.
 */
public class CheckResult {
    /**
     * Starts true, so a new result passes until it is set false.
     */
    private boolean validateResule = true;

    /**
     * Stays null until a rule refuses the input.
     */
    private String errorMessage;

    /**
     * Whether the input passed the check.
     *
     * @return true when no rule refused the input
     */
    public boolean isValidateResule() {
        return validateResule;
    }

    public void setValidateResule(boolean validateResule) {
        this.validateResule = validateResule;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
