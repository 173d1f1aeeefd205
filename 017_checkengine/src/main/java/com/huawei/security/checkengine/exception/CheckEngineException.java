package com.huawei.security.checkengine.exception;

/**
 * Base of the checked exceptions a check of the engine throws; RuleEngineManager turns it into a failed CheckResult.
 */
public class CheckEngineException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public CheckEngineException(String message) {
        // Takes only a message, so subclasses attach a cause with initCause.
        super(message);
    }
}
