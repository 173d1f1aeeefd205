/*
 * Carries the aggregate statistics for one resource type, which RequestLimiterEndpoint returns for
 * each registry key and which the rate and concurrency monitor helpers fill in. It is a mutable
 * bean with no validation or synchronization, so Actuator serializes whatever values were set.
 */
package com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor;

import java.util.List;

/**
 *
 * 资源统计信息
 *
 */
public class ResourceTypeStatus {
    private long totalCount;
    private long passCount;
    private long failedCount;
    private long passRate;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * instance, so later changes to the list show up in serialized output.
     */
    private List<String> failFastResourceList;

    /**
     * 获取
     *
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * 设置
     *
     */
    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 获取
     *
     */
    public long getPassCount() {
        return passCount;
    }

    /**
     * 设置
     *
     */
    public void setPassCount(long passCount) {
        this.passCount = passCount;
    }

    /**
     * 获取
     *
     */
    public long getFailedCount() {
        return failedCount;
    }

    /**
     * 设置
     *
     */
    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }

    /**
     * 获取
     *
     */
    public long getPassRate() {
        return passRate;
    }

    /**
     * 设置
     *
     */
    public void setPassRate(long passRate) {
        this.passRate = passRate;
    }

    /**
     * 获取
     *
     */
    public List<String> getFailFastResourceList() {
        return failFastResourceList;
    }

    /**
     * 设置
     *
     */
    public void setFailFastResourceList(List<String> failFastResourceList) {
        this.failFastResourceList = failFastResourceList;
    }
}
