package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>ClearedClass</p>
 *
 */
public enum ClearedClass
{
    /**
     * 无效
     */
    NONE,
    /**
     * gts恢复
     */
    NORMAL,
    /**
     * gts重置
     */
    RESET,
    /**
     * gts手动清除
     */
    MANUAL,
    /**
     * gts配置清除
     */
    CONFIG,
    /**
     * gts关联清除
     */
    RELEVANCE,
    /**
     * gts系统清除
     */
    SYSTEM,
    /**
     * fst清除
     */
    SYNC
}
