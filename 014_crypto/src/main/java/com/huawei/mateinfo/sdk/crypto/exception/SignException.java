package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 签名异常
 */
public class SignException extends RuntimeException {
    private static final long serialVersionUID = 6618027340027185431L;

    /**
     * Unchecked exception, so callers need not declare it.
     */
    public SignException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace stays attached to the failure.
     */
    public SignException(String message, Throwable e) {
        super(message, e);
    }
}
