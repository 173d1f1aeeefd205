package com.huawei.security.validator.util.jackson;

/**
 * Unchecked exception for JSON text that cannot be read into, or written from, the Jackson based
 * JSON objects.
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying read or write failure as the cause.
     */
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
