package com.huawei.us.kms.api.model.workingkey.crypto.request;

import com.huawei.us.kcms.common.base.validation.annotation.Base64;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import lombok.extern.jackson.Jacksonized;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 待加密入参的请求
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@Jacksonized
@ApiModel("待加密入参请求")
public final class ToEncryptByWorkingKeyRequest extends WorkingKeyIdentifier {

    /**
     * 待加密的明文（base64），不输出到toString
     */
    @NotNull(groups = FirstStepCheck.class)
    @Size(max = 2 * 10924, groups = FirstStepCheck.class)
    @Base64(groups = SecondStepCheck.class)
    @ApiModelProperty(value = "明文")
    @ToString.Exclude
    private final String plainContent;

}
