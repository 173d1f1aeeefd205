/*
 * Unchecked exception for digest errors; unlike java.security.DigestException, it needs no throws
 * clause.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * Digest异常类
 *
 */
public class DigestException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public DigestException(String message) {
        super(message);
    }

    public DigestException(String message, Throwable e) {
        super(message, e);
    }
}
