package com.huawei.security.checkengine.exception;

/**
 * Thrown when the content cannot be checked (no or wrong check type, unreadable stream or archive).
 */
public class NotCheckContentException extends CheckEngineException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public NotCheckContentException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message error message
     * @param cause cause
     */
    public NotCheckContentException(String message, Throwable cause) {
        super(message);
        // The base class takes no cause, so it is set here; initCause succeeds only once on an
        // exception built without one.
        initCause(cause);
    }
}
