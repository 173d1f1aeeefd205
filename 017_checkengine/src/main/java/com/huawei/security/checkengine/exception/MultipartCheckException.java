package com.huawei.security.checkengine.exception;

/**
 * Thrown when an uploaded file or archive breaks a content rule (size, entry count, names, path, DTD).
 */
public class MultipartCheckException extends CheckEngineException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public MultipartCheckException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message error message
     * @param cause cause
     */
    public MultipartCheckException(String message, Throwable cause) {
        super(message);
        // The base class takes no cause, so it is set here; initCause succeeds only once on an
        // exception built without one.
        initCause(cause);
    }
}
