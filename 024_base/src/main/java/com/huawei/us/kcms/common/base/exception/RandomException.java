package com.huawei.us.kcms.common.base.exception;

/**
 * 随机数生成相关异常
 */
public class RandomException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable when the class is recompiled.
     */
    private static final long serialVersionUID = 3514632157094815624L;

    /**
     * The exception is unchecked, so callers of random generation need not declare it.
     */
    public RandomException(String message, Throwable cause) {
        super(message, cause);
    }

}
