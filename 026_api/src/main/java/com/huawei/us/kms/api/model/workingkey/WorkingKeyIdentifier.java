package com.huawei.us.kms.api.model.workingkey;

import com.huawei.us.kcms.common.base.validation.annotation.Namespace;
import com.huawei.us.kms.api.validation.annotation.KeyAlias;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 工作密钥标识: ID 或别名, 以及所属命名空间
 */
@Getter
@EqualsAndHashCode
@ToString
@SuperBuilder
@ApiModel("工作密钥标识")
public class WorkingKeyIdentifier {

    /**
     * The id has no format check here, unlike alias and namespace.
     */
    @ApiModelProperty(value = "密钥ID", example = "f683fbaa-255d-40d4-92fc-bc0276ddd4d9")
    private final String id;

    /**
     * Alias and namespace are checked by their own validators, field by field.
     */
    @KeyAlias
    @ApiModelProperty(value = "别名", example = "test_key")
    private final String alias;

    /**
     * Lowercase letters, digits and '-', starting and ending alphanumeric, at most 63 characters;
     * null passes.
     */
    @Namespace
    @ApiModelProperty(value = "命名空间（跨project用）", example = "kube-system")
    private final String namespace;
}
