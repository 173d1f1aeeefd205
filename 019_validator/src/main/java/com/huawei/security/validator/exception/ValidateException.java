package com.huawei.security.validator.exception;

/**
 * Raised when a validation rule or the validation logic itself is in error, as opposed to a
 * request value that fails its rule.
 */
public class ValidateException extends Exception {
    /**
     * Changing this value breaks deserialising instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    public ValidateException(String message) {
        super(message);
    }

    public ValidateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidateException(Throwable cause) {
        super(cause);
    }
}
