package com.huawei.us.kms.api.model.workingkey.request;

import com.huawei.us.kms.api.model.workingkey.WorkingKeyConfigurable;
import com.huawei.us.kms.api.validation.annotation.IdAliasNotNull;
import com.huawei.us.kms.api.validation.annotation.KeyAlias;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 工作密钥配置修改请求: 以 ID 或别名指定密钥, 附带要修改的可配置属性
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder
@IdAliasNotNull
@ApiModel("工作密钥配置修改请求")
public class WorkingKeyModifyRequest extends WorkingKeyConfigurable {

    @ApiModelProperty(value = "密钥ID", example = "f683fbaa-255d-40d4-92fc-bc0276ddd4d9")
    private String id;

    /**
     * equals and hashCode call the superclass, so two requests differ when any inherited
     * configurable field differs.
     */
    @KeyAlias
    @ApiModelProperty(value = "别名", example = "test_key")
    private String alias;
}
