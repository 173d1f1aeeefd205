package com.huawei.us.kms.api.model.workingkey.request;

import com.huawei.us.kcms.common.base.validation.annotation.Base64;
import com.huawei.us.kcms.common.base.validation.annotation.Namespace;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyConfigurable;
import com.huawei.us.kms.api.validation.annotation.KeyAlias;
import com.huawei.us.kms.api.validation.annotation.KeyLength;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

/**
 * 工作密钥导入对象
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@SuperBuilder
@ApiModel("添加工作密钥对象")
public final class WorkingKeyRegisterRequest extends WorkingKeyConfigurable {
    /**
     * 命名空间
     */
    @Namespace
    @ApiModelProperty(value = "命名空间（跨project用）", example = "kube-system", required = true)
    private final String namespace;

    /**
     * 别名
     */
    @NotEmpty
    @KeyAlias(groups = SecondStepCheck.class)
    @ApiModelProperty(value = "别名", example = "test_key", required = true)
    private final String alias;

    /**
     * 密钥的长度
     */
    @KeyLength(groups = FirstStepCheck.class)
    @ApiModelProperty(value = "算法密钥长度", example = "256", required = true)
    private final Integer keyLength;

    /**
     * 输入的密钥内容（base64）
     */
    @Size(max = 112 + 12 * 16, groups = FirstStepCheck.class)
    @Base64(groups = SecondStepCheck.class)
    @ApiModelProperty(value = "密钥内容(base64(密钥明文))。重要风险提示:导入方需要确保该密钥内容通过安全随机数生成，满足安全条款",
            example = "YWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWE=")
    private final String keyContent;
}
