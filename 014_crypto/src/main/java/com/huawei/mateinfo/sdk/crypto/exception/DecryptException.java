/*
 * Unchecked exception that AES.decrypt throws for too-short input and, with the JCE cause
 * attached, for cipher failures.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 解密异常类
 *
 */
public class DecryptException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public DecryptException(String message) {
        super(message);
    }

    public DecryptException(String message, Throwable e) {
        super(message, e);
    }
}
