/*
 * Request model that names a working key through the inherited identifier fields and adds an
 * optional version number, which Bean Validation limits to between 1 and Integer.MAX_VALUE when
 * present. Instances are built through the Lombok builder, and Jackson deserializes through it
 * too. The static converter lifts a plain identifier into this type.
 */
package com.huawei.us.kms.api.model.workingkey.request;

import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import lombok.extern.jackson.Jacksonized;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * 工作密钥查询条件和操作条件的对象
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@Jacksonized
@ApiModel(value = "工作密钥查询条件和操作条件的对象")
public class WorkingKeyIdWithVersion extends WorkingKeyIdentifier {

    /**
     * 版本号
     */
    @Min(1L)
    @Max(Integer.MAX_VALUE)
    @ApiModelProperty(value = "版本号，最小值为1", example = "1")
    private final Integer version;

    /**
     * 将 {@link WorkingKeyIdentifier} 转为 {@link WorkingKeyIdWithVersion}
     *
     * @param workingKeyIdentifier 工作密钥标识
     * @return 带版本号的工作密钥标识
     */
    public static WorkingKeyIdWithVersion toWorkingKeyIdWithVersion(WorkingKeyIdentifier workingKeyIdentifier) {
        // Only id, namespace and alias are copied, so the result's version is null, which @Min and
        // @Max accept. A null argument throws NullPointerException at getId().
        return WorkingKeyIdWithVersion.builder()
                .id(workingKeyIdentifier.getId())
                .namespace(workingKeyIdentifier.getNamespace())
                .alias(workingKeyIdentifier.getAlias())
                .build();
    }
}
