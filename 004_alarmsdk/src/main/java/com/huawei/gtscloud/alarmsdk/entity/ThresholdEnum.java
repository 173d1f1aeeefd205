package com.huawei.gtscloud.alarmsdk.entity;

/**
 * Outcome of a threshold call; getCode() is what AMSThresholdHelper returns.
 */
public enum ThresholdEnum {
    /**
     * 成功
     */
    SUCCESS(0),
    /**
     * 失败
     */
    FAILURE(-1),
    /**
     * 已提交重试
     */
    RETRY(1);

    /**
     * Codes are set per constant, not taken from ordinals, so reordering keeps each code.
     */
    private final int code;

    ThresholdEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
