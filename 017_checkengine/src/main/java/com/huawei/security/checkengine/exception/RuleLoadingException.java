package com.huawei.security.checkengine.exception;

/**
 * Thrown when the rule files cannot be loaded or parsed; not a CheckEngineException, so it reaches the callers of RuleEngineManager.
 */
public class RuleLoadingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public RuleLoadingException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param cause cause
     */
    public RuleLoadingException(Throwable cause) {
        // The message becomes the cause's toString.
        super(cause);
    }
}
