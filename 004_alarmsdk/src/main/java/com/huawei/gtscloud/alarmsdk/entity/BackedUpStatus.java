package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>BackedUpStatus</p>
 *
 */
public enum BackedUpStatus
{
    /**
     * 未知
     */
    UNKNOWN,
    /**
     * 已备份
     */
    YES,
    /**
     * 未备份
     */
    NOT
}
