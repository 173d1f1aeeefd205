/*
 * Names the two executor kinds ExecutorUtils can build, each holding the lowercase string that
 * value() returns.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.custom;

/**
 * Description: 类型枚举
 */
public enum ExecutorType {
    /** grouped */
    GROUPED("grouped"),
    /** normal */
    NORMAL("normal"),
    ;

    private String type;

    ExecutorType(String type) {
        this.type = type;
    }

    public String value() {
        return type;
    }
}
