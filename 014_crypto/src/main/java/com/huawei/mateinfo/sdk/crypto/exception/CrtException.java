/*
 * Unchecked exception for Crt errors that needs no throws clause; the two-argument form keeps the
 * cause.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * Crt异常
 */
public class CrtException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public CrtException(String message) {
        super(message);
    }

    public CrtException(String message, Throwable e) {
        super(message, e);
    }
}
