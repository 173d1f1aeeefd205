/*
 * Unchecked key error with an optional cause; unlike java.security.KeyException, it needs no
 * throws clause.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 密钥异常
 *
 */
public class KeyException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public KeyException(String message) {
        super(message);
    }

    public KeyException(String message, Throwable e) {
        super(message, e);
    }
}
