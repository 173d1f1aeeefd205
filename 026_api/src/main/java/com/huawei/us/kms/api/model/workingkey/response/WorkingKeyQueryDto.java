/*
 * Mutable transfer object for one working key version returned by a query, with Lombok getters,
 * setters, equals and hashCode over all fields.
 */
package com.huawei.us.kms.api.model.workingkey.response;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询工作密钥的返回对象
 *
 */
@ApiModel(
        value = "查询工作密钥的返回对象"
)
@Getter
@Setter
@EqualsAndHashCode
@ToString(
        onlyExplicitlyIncluded = true
)
public class WorkingKeyQueryDto {
    /**
     * Only fields marked ToString.Include are printed by toString, because onlyExplicitlyIncluded
     * is set.
     */
    @ApiModelProperty(value = "密钥ID", example = "f683fbaa-255d-40d4-92fc-bc0276ddd4d9")
    @ToString.Include
    private String id;

    @ApiModelProperty(value = "别名", example = "test_key")
    @ToString.Include
    private String alias;

    @ApiModelProperty(value = "工作密钥版本", example = "1")
    @ToString.Include
    private Integer version;

    @ApiModelProperty(value = "使用的算法", example = "AES")
    @ToString.Include
    private String algorithmName;

    @ApiModelProperty(value = "加解密模式", example = "GCM")
    @ToString.Include
    private String algorithmMode;

    @ApiModelProperty(value = "填充模式", example = "PKCS5Padding")
    @ToString.Include
    private String algorithmPadding;

    /**
     * keyLength is marked required in the API docs only; nothing in this class enforces it.
     */
    @ApiModelProperty(value = "算法密钥长度", required = true, example = "256")
    @ToString.Include
    private Integer keyLength;

    @ApiModelProperty(value = "密钥状态", example = "DI_ACTIVE")
    @ToString.Include
    private WorkingKeyStatusEnum keyStatus;

    /**
     * Key content has no ToString.Include, so the base64 plaintext key never enters toString
     * output or logs built from it, yet it still takes part in equals and hashCode.
     */
    @ApiModelProperty(
            value = "密钥内容(base64(密钥明文))。重要风险提示:导入方需要确保该密钥内容通过安全随机数生成，满足安全条款",
            example = "YWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWE=")
    private String keyContent;
}
