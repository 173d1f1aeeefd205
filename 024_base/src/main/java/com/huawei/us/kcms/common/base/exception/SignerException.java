/*
 * Unchecked exception for signing failures; its only constructor takes both a message and the
 * underlying cause.
 */
package com.huawei.us.kcms.common.base.exception;

/**
 * 加签相关异常
 */
public class SignerException extends RuntimeException {

    private static final long serialVersionUID = -8064974261214677862L;

    public SignerException(String message, Throwable cause) {
        super(message, cause);
    }

}
