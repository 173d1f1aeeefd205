package com.huawei.gtscloud.alarmsdk.util;

/*
 * 自定义 告警sdk异常类
 */
public class AlmSdkException extends Exception {

    /**
     * The constant serialVersionUID
     */
    static final long serialVersionUID = -1L;

    /**
     * Default constructor
     */
    public AlmSdkException() {
        // Carries no message; prefer the message constructor so failures can be told apart.
        super();
    }

    /**
     * Constructor parameterized
     *
     * @param msg msg
     */
    public AlmSdkException(String msg) {
        // Callers wrap lower-level causes into this type without chaining them, so only the
        // message survives.
        super(msg);
    }
}
