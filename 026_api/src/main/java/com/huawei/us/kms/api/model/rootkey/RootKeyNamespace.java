/*
 * Immutable model holding one namespace string, built only through its builder, which Jackson also
 * uses to deserialize it. FirstStepCheck rejects null or empty values and SecondStepCheck applies
 * the Namespace constraint.
 */
package com.huawei.us.kms.api.model.rootkey;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kcms.common.base.validation.annotation.Namespace;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import javax.validation.constraints.NotEmpty;

@Getter
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = RootKeyNamespace.RootKeyNamespaceBuilder.class)
@ApiModel(value = "根密钥的命名空间")
public final class RootKeyNamespace {
    @ApiModelProperty(value = "命名空间", example = "kube-system")
    @NotEmpty(groups = FirstStepCheck.class)
    @Namespace(groups = SecondStepCheck.class)
    private final String namespace;

    /**
     * Package-private, so outside code goes through builder(); Lombok fills the nested class with
     * namespace() and build().
     */
    @Builder
    RootKeyNamespace(final String namespace) {
        this.namespace = namespace;
    }

    public static RootKeyNamespaceBuilder builder() {
        return new RootKeyNamespaceBuilder();
    }

    /**
     * An empty prefix makes Jackson call namespace(...) rather than withNamespace(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class RootKeyNamespaceBuilder {

    }
}
