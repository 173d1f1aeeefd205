package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 加密异常类
 */
public class EncryptException extends RuntimeException {
    private static final long serialVersionUID = 7710285503841125519L;

    /**
     * Unchecked exception, so callers need not declare it.
     */
    public EncryptException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace stays attached to the failure.
     */
    public EncryptException(String message, Throwable e) {
        super(message, e);
    }
}
