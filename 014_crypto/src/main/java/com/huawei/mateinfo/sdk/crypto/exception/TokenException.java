package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * Token异常
 */
public class TokenException extends RuntimeException {
    private static final long serialVersionUID = 2981637750128349862L;

    /**
     * Unchecked exception, so callers need not declare it.
     */
    public TokenException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace stays attached to the failure.
     */
    public TokenException(String message, Throwable e) {
        super(message, e);
    }
}
