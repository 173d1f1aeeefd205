/*
 * Unchecked exception for MAC errors, with a message-only constructor and a message-plus-cause
 * constructor.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * MAC异常类
 *
 */
public class MacException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public MacException(String message) {
        super(message);
    }

    public MacException(String message, Throwable e) {
        super(message, e);
    }
}
