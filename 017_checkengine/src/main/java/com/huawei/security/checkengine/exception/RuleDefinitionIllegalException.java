package com.huawei.security.checkengine.exception;

/**
 * Thrown when a rule file holds an illegal definition (no description, bad regex or number).
 */
public class RuleDefinitionIllegalException extends RuleLoadingException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public RuleDefinitionIllegalException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message error message
     * @param cause cause
     */
    public RuleDefinitionIllegalException(String message, Throwable cause) {
        super(message);
        // RuleLoadingException has no constructor taking both a message and a cause, so the cause
        // is set separately.
        initCause(cause);
    }
}
