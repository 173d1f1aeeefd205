package com.huawei.us.kms.api.model.workingkey;

import com.huawei.us.kcms.common.base.validation.annotation.DeleteFlag;
import com.huawei.us.kcms.common.base.validation.annotation.Secure;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import javax.validation.constraints.Size;

/**
 * 工作密钥的可配置属性
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@SuperBuilder
@ApiModel("工作密钥可配置属性")
public class WorkingKeyConfigurable {

    @ApiModelProperty(value = "使用的算法", example = "AES")
    private String algorithmName;

    @ApiModelProperty(value = "加解密模式", example = "GCM")
    private String algorithmMode;

    @ApiModelProperty(value = "填充模式", example = "NoPadding")
    private String algorithmPadding;

    /**
     * Integer rather than int, so a field left out of a request stays null instead of 0.
     */
    @ApiModelProperty(value = "刷新周期（天）", example = "365")
    private Integer refreshInterval;

    @Size(max = 255)
    @ApiModelProperty(value = "描述", example = "test key")
    private String description;

    @Size(max = 200)
    @Secure
    @ApiModelProperty(value = "标签Tag", example = "AESKey")
    private String tag;

    @ApiModelProperty(value = "最大可用版本数", example = "10")
    private Integer maxAvailableVersion;

    @DeleteFlag
    @ApiModelProperty(value = "删除标志", example = "0")
    private String deleteFlag;
}
