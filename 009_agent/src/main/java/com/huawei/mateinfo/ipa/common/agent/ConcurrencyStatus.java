/*
 * Enumerates the concurrency switch values and checks whether an incoming integer is one of them.
 */
package com.huawei.mateinfo.ipa.common.agent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 并发参数：0: 关闭并发 1：开启并发
 */
public enum ConcurrencyStatus {

    /**
     * 关闭并发
     */
    TURN_OFF(0),

    /**
     * 打开并发
     */
    TURN_ON(1);

    private int status;

    /**
     * Filled by the static block from values(), keyed by each status code: 0 to TURN_OFF and 1 to
     * TURN_ON.
     */
    private static final Map<Integer, ConcurrencyStatus> VALUE_MAP = new HashMap<>();

    static {
        for (ConcurrencyStatus concurrencyStatus : ConcurrencyStatus.values()) {
            VALUE_MAP.put(concurrencyStatus.getStatus(), concurrencyStatus);
        }
    }

    /**
     * Null counts as valid, so an absent parameter passes. Any other value must be a known code: 1
     * gives true and 2 gives false.
     */
    public static boolean isValid(Integer status) {
        if (Objects.isNull(status)) {
            return true;
        }

        return VALUE_MAP.containsKey(status);
    }

    ConcurrencyStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
