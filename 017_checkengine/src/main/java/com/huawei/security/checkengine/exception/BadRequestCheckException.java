package com.huawei.security.checkengine.exception;

/**
 * Thrown when a request input matches an attack rule or is not a CheckInputDetail.
 */
public class BadRequestCheckException extends CheckEngineException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public BadRequestCheckException(String message) {
        // Only a message is kept; there is no cause.
        super(message);
    }
}
