package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>ClearedType</p>
 *
 */
public enum ClearedType
{
    /**
     * 无效
     */
    NONE,
    /**
     * 自动清除
     */
    ADAC,
    /**
     * 内置自动清除
     */
    ADMC
}
