package com.huawei.us.sign.exception;

/**
 * 签名异常类
 *
 */
public class SignException extends Exception {
    /**
     * A fixed serialVersionUID keeps the serialized form readable when the class changes.
     */
    private static final long serialVersionUID = 4625716350837416232L;

    public SignException(String msg) {
        super(msg);
    }

    public SignException(Throwable cause) {
        super(cause);
    }

    public SignException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
