package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 算法异常
 */
public class AlgorithmException extends RuntimeException {
    private static final long serialVersionUID = 4203829201832771041L;

    /**
     * Unchecked exception, so callers need not declare it.
     */
    public AlgorithmException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace stays attached to the failure.
     */
    public AlgorithmException(String message, Throwable e) {
        super(message, e);
    }
}
