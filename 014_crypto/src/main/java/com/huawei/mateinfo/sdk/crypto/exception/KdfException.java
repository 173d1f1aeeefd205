/*
 * Unchecked exception that KDFUtils throws for empty input; its validate methods turn it into
 * false.
 */
package com.huawei.mateinfo.sdk.crypto.exception;

/**
 * 密钥派生异常
 *
 */
public class KdfException extends RuntimeException {
    private static final long serialVersionUID = 5505027402214171407L;

    public KdfException(String message) {
        super(message);
    }

    public KdfException(String message, Throwable e) {
        super(message, e);
    }
}
