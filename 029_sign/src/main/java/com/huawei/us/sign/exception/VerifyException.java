package com.huawei.us.sign.exception;

/**
 * 验证异常类
 *
 */
public class VerifyException extends Exception {
    /**
     * 该异常类的序列化ID
     */
    private static final long serialVersionUID = -9211875629756292137L;

    /**
     * 构造函数，无错误信息
     */
    public VerifyException() {
        // No message and no cause; getMessage returns null.
        super();
    }

    /**
     * 构造函数，包含错误信息
     *
     * @param msg :
     *             输入的错误信息
     */
    public VerifyException(String msg) {
        super(msg);
    }

    /**
     * 构造函数，从父类中继承的构造函数
     *
     * @param cause :
     *               错误的原因
     */
    public VerifyException(Throwable cause) {
        super(cause);
    }

    /**
     * 带有错误原因和错误信息的构造函数
     *
     * @param msg    :
     *                输入的错误信息
     * @param cause : 错误的原因
     */
    public VerifyException(String msg, Throwable cause) {
        // Keeps the underlying exception as the cause so the original stack trace survives
        // rewrapping.
        super(msg, cause);
    }
}
