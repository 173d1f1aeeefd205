package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>NotificationType</p>
 * Sent as its ordinal, so ALARM is 1, CLEAR 2 and EVENT 3, the numbers the alarm templates use.
 */
public enum NotificationType
{
    /**
     * 无效
     */
    NONE,
    /**
     * 告警
     */
    ALARM,
    /**
     * 清除
     */
    CLEAR,
    /**
     * 事件
     */
    EVENT
}
