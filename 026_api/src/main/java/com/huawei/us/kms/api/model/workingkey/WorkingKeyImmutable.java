package com.huawei.us.kms.api.model.workingkey;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 工作密钥创建后不可修改的属性
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("工作密钥不可修改属性")
public class WorkingKeyImmutable {

    /**
     * Length in bits, as in the example 256.
     */
    @ApiModelProperty(value = "算法密钥长度", example = "256")
    private Integer keyLength;

    @ApiModelProperty(value = "创建时间", example = "2020-02-21T09:29:25Z")
    private LocalDateTime initTime;

    @ApiModelProperty(value = "密钥状态", example = "FULL_ACTIVE")
    private WorkingKeyStatusEnum status;
}
