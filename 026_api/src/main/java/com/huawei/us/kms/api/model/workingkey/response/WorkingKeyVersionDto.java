/*
 * Presents one WorkingKeyVersion for responses. Version, status and key content pass through
 * unchanged, and its three dates are formatted as strings through DateTimeUtil on each call.
 */
package com.huawei.us.kms.api.model.workingkey.response;

import com.huawei.us.kcms.common.base.util.DateTimeUtil;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;

/**
 * 工作密钥返回对象
 */
public class WorkingKeyVersionDto {
    /**
     * Must not be null; no getter checks it.
     */
    private final WorkingKeyVersion workingKeyVersion;

    public WorkingKeyVersionDto(WorkingKeyVersion workingKeyVersion) {
        this.workingKeyVersion = workingKeyVersion;
    }

    public Integer getVersion() {
        return workingKeyVersion.getVersion();
    }

    public WorkingKeyStatusEnum getKeyStatus() {
        return workingKeyVersion.getKeyStatus();
    }

    public String getKeyContent() {
        return workingKeyVersion.getKeyContent();
    }

    /**
     * Uses getDateStr, unlike the getDateTimeStr used for created and last-use time, so the expiry
     * is rendered by a different formatter.
     */
    public String getExpiredDate() {
        return DateTimeUtil.getDateStr(workingKeyVersion.getExpiredDate());
    }

    public String getCreatedTime() {
        return DateTimeUtil.getDateTimeStr(workingKeyVersion.getCreatedTime());
    }

    public String getLastUseTime() {
        return DateTimeUtil.getDateTimeStr(workingKeyVersion.getLastUseTime());
    }

}
