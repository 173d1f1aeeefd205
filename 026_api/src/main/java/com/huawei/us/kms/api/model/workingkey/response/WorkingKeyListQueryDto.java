/*
 * Exposes one WorkingKey as a flat list entry by reading its configurable, identifier and
 * immutable parts on each getter call, with no copying or caching. Init time is turned into a
 * string by DateTimeUtil, and status by the enum's toString.
 */
package com.huawei.us.kms.api.model.workingkey.response;

import com.huawei.us.kcms.common.base.util.DateTimeUtil;
import com.huawei.us.kms.api.model.workingkey.WorkingKey;

import io.swagger.annotations.ApiModel;

/**
 * 工作密钥查询列表返回对象
 *
 */
@ApiModel(
        value = "工作密钥查询列表返回对象"
)
public class WorkingKeyListQueryDto {

    /**
     * Must be non-null, along with its three parts, or every getter throws NullPointerException;
     * the constructor does not check.
     */
    private final WorkingKey workingKey;

    public WorkingKeyListQueryDto(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public String getAlgorithmName() {
        // Values reflect the wrapped key at call time, so later changes to it show through.
        return workingKey.getWorkingKeyConfigurable().getAlgorithmName();
    }

    public String getAlgorithmMode() {
        return workingKey.getWorkingKeyConfigurable().getAlgorithmMode();
    }

    public String getAlgorithmPadding() {
        return workingKey.getWorkingKeyConfigurable().getAlgorithmPadding();
    }

    public int getRefreshInterval() {
        return workingKey.getWorkingKeyConfigurable().getRefreshInterval();
    }

    public String getDescription() {
        return workingKey.getWorkingKeyConfigurable().getDescription();
    }

    public String getTag() {
        return workingKey.getWorkingKeyConfigurable().getTag();
    }

    public int getMaxAvailableVersion() {
        return workingKey.getWorkingKeyConfigurable().getMaxAvailableVersion();
    }

    public String getDeleteFlag() {
        return workingKey.getWorkingKeyConfigurable().getDeleteFlag();
    }

    public String getId() {
        return workingKey.getWorkingKeyIdentifier().getId();
    }

    public String getAlias() {
        return workingKey.getWorkingKeyIdentifier().getAlias();
    }

    public int getKeyLength() {
        return workingKey.getWorkingKeyImmutable().getKeyLength();
    }

    public String getInitTime() {
        return DateTimeUtil.getDateTimeStr(workingKey.getWorkingKeyImmutable().getInitTime());
    }

    public String getStatus() {
        // A null status on the immutable part would throw here, since toString is called on it
        // directly.
        return workingKey.getWorkingKeyImmutable().getStatus().toString();
    }

}
