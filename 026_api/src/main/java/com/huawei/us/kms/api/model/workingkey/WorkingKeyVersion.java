/*
 * Carries one version of a working key, including its key content, as a mutable bean that Lombok
 * gives a builder; equals and hashCode compare every field, while the generated string form leaves
 * the key content out.
 */
package com.huawei.us.kms.api.model.workingkey;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 工作密钥的某个版本的信息，包含密钥内容.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@ApiModel("工作密钥某个版本的基本信息，包含密钥内容")
public class WorkingKeyVersion {
    
    @ApiModelProperty(value = "版本号", example = "1")
    private Integer version;
    
    @ApiModelProperty(value = "创建时间", example = "2020-02-21T09:29:25Z")
    private LocalDateTime createdTime;
    
    @ApiModelProperty(value = "过期日期", example = "2021-02-20T00:00:00Z")
    private LocalDate expiredDate;
    
    @ApiModelProperty(value = "最后使用时间", example = "2021-02-20T00:00:00Z")
    private LocalDateTime lastUseTime;
    
    /**
     * Left out of toString so that logging the object does not print the key material, though
     * equals and hashCode still compare it.
     */
    @ToString.Exclude
    @ApiModelProperty(value = "密钥内容", example = "YWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWE=")
    private String keyContent;
    
    @ApiModelProperty(value = "密钥状态", example = "DI_ACTIVE")
    private WorkingKeyStatusEnum keyStatus;
}
