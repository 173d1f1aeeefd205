/*
 * Mutable holder for the inputs the SenderBase constructor reads: credentials, the endpoint set,
 * the project name, the retry policy and the token refresh policy. Getters return the stored
 * objects themselves, so SenderBase writes its defaults into these same objects. projectName may
 * stay null to get the default project. alarmUrl, retryInfo and refreshTokenInfo must be set,
 * because the constructor calls methods on each of them.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmUrl;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;

public class SenderConfig {
    private UserKey userKey;
    private AlarmUrl alarmUrl;
    private String projectName;
    private RetryInfo retryInfo;
    private RefreshTokenInfo refreshTokenInfo;


    public UserKey getUserKey() {
        return userKey;
    }

    public AlarmUrl getAlarmUrl() {
        return alarmUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public RetryInfo getRetryInfo() {
        return retryInfo;
    }

    public RefreshTokenInfo getRefreshTokenInfo() {
        return refreshTokenInfo;
    }

    public void setUserKey(UserKey userKey) {
        this.userKey = userKey;
    }

    public void setAlarmUrl(AlarmUrl alarmUrl) {
        this.alarmUrl = alarmUrl;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRetryInfo(RetryInfo retryInfo) {
        this.retryInfo = retryInfo;
    }

    public void setRefreshTokenInfo(RefreshTokenInfo refreshTokenInfo) {
        this.refreshTokenInfo = refreshTokenInfo;
    }

}
