/*
 * Unchecked exception for password errors, with a message-only constructor and a
 * message-plus-cause constructor.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 密码异常类
 *
 */
public class PwdException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public PwdException(String message) {
        super(message);
    }

    public PwdException(String message, Throwable e) {
        super(message, e);
    }
}
