package com.huawei.us.kms.api.model.workingkey.request;

import com.huawei.us.kcms.common.base.validation.annotation.Secure;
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

import javax.validation.constraints.Size;

/**
 * 标签Tag的对象
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@Jacksonized
@ApiModel(value = "标签Tag的对象")
public class WorkingKeyTagRequest extends WorkingKeyIdentifier {

    /**
     * 标签Tag
     */
    @Size(max = 200, groups = FirstStepCheck.class)
    @Secure(groups = SecondStepCheck.class)
    @ApiModelProperty(value = "标签Tag", example = "AESKey")
    private final String tag;

}
