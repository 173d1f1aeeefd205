/*
 * Plain holder for the four configuration groups that AMSThresholdImpl reads. These are the AMS
 * host and paths, retry settings for the background resend, the token refresh interval in hours,
 * and the shared hosts, project and credentials. Nothing is validated here; AMSThresholdImpl fills
 * in empty hosts and project name.
 */
package com.huawei.gtscloud.alarmsdk.threshold;

import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdUrl;

/**
 * 类功能描述 阈值管理配置类
 *
 */
public class ThresholdConfig {
    // 网络配置
    private ThresholdUrl thresholdUrl;

    /**
     * Passed unchanged to each resend task that is submitted after a retryable add or update
     * failure.
     */
    private RetryInfo retryInfo;

    /**
     * Its interval is read in hours by getToken to decide when the cached token expires.
     */
    private RefreshTokenInfo refreshTokenInfo;

    /**
     * Holds the IAM host, project name, access and secret keys, and the SSL context used to build
     * the HTTP client.
     */
    private CommonConfig commonConfig;

    public ThresholdUrl getThresholdUrl() {
        return thresholdUrl;
    }

    public RetryInfo getRetryInfo() {
        return retryInfo;
    }

    public RefreshTokenInfo getRefreshTokenInfo() {
        return refreshTokenInfo;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public void setThresholdUrl(ThresholdUrl thresholdUrl) {
        this.thresholdUrl = thresholdUrl;
    }

    public void setRetryInfo(RetryInfo retryInfo) {
        this.retryInfo = retryInfo;
    }

    public void setRefreshTokenInfo(RefreshTokenInfo refreshTokenInfo) {
        this.refreshTokenInfo = refreshTokenInfo;
    }

    public void setCommonConfig(CommonConfig commonConfig) {
        this.commonConfig = commonConfig;
    }

    @Override
    public String toString() {
        return "ThresholdConfig(thresholdUrl=" + this.getThresholdUrl() + ", retryInfo=" + this.getRetryInfo() + ", refreshTokenInfo=" + this.getRefreshTokenInfo() + ", commonConfig=" + this.getCommonConfig() + ")";
    }
}
