/*
 * Wraps a WorkingKeyListQueryDto list entry together with the RootKey it belongs to, adding a
 * namespace taken from that root key. getNamespace is the only getter that reads the root key. The
 * others forward unchanged to the wrapped DTO, so their init time and status strings are the same
 * as in that DTO.
 */
package com.huawei.us.kms.api.model.workingkey.response;

import com.huawei.us.kms.api.model.rootkey.RootKey;

import io.swagger.annotations.ApiModel;

import lombok.NonNull;

/**
 * 工作密钥查询列表返回对象
 *
 */
@ApiModel(
        value = "工作密钥查询列表返回对象（带Namespace）"
)
public class WorkingKeyListQueryV2Dto {

    private final RootKey rootKey;
    private final WorkingKeyListQueryDto workingKeyListQueryDto;

    /**
     * Lombok's NonNull adds null checks, so passing a null root key or DTO throws
     * NullPointerException at construction rather than at a later getter.
     */
    public WorkingKeyListQueryV2Dto(@NonNull RootKey rootKey,
                                    @NonNull WorkingKeyListQueryDto workingKeyListQueryDto) {
        this.rootKey = rootKey;
        this.workingKeyListQueryDto = workingKeyListQueryDto;
    }

    /**
     * Read from the root key at call time, not stored at construction.
     */
    public String getNamespace() {
        return rootKey.getNamespace();
    }

    /**
     * This getter and each one below only forward, so a field added to WorkingKeyListQueryDto
     * appears here only once a matching forwarder is also added.
     */
    public String getAlgorithmName() {
        return workingKeyListQueryDto.getAlgorithmName();
    }

    public String getAlgorithmMode() {
        return workingKeyListQueryDto.getAlgorithmMode();
    }

    public String getAlgorithmPadding() {
        return workingKeyListQueryDto.getAlgorithmPadding();
    }

    public int getRefreshInterval() {
        return workingKeyListQueryDto.getRefreshInterval();
    }

    public String getDescription() {
        return workingKeyListQueryDto.getDescription();
    }

    public String getTag() {
        return workingKeyListQueryDto.getTag();
    }

    public int getMaxAvailableVersion() {
        return workingKeyListQueryDto.getMaxAvailableVersion();
    }

    public String getDeleteFlag() {
        return workingKeyListQueryDto.getDeleteFlag();
    }

    public String getId() {
        return workingKeyListQueryDto.getId();
    }

    public String getAlias() {
        return workingKeyListQueryDto.getAlias();
    }

    public int getKeyLength() {
        return workingKeyListQueryDto.getKeyLength();
    }

    public String getInitTime() {
        return workingKeyListQueryDto.getInitTime();
    }

    public String getStatus() {
        return workingKeyListQueryDto.getStatus();
    }

}
