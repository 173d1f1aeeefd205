package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>PerceivedSeverity</p>
 * Sent as its ordinal, so CRITICAL is 1 up to WARNING 4, the numbers the alarm templates use.
 */
public enum PerceivedSeverity
{
    /**
     * 无效
     */
    NONE,
    /**
     * 紧急
     */
    CRITICAL,
    /**
     * 重要
     */
    MAJOR,
    /**
     * 次要
     */
    MINOR,
    /**
     * 提示
     */
    WARNING
}
