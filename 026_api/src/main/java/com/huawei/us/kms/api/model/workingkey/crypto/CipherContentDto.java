/*
 * Holds the inputs for decrypting content under one working key version: the inherited key
 * identifier plus version, algorithm index, IV and ciphertext. Jackson builds it through the
 * nested builder, and validation is split into two groups: the first checks presence and size, the
 * second checks the index minimum and Base64 form.
 */
package com.huawei.us.kms.api.model.workingkey.crypto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kcms.common.base.validation.annotation.Base64;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

import io.swagger.annotations.ApiModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 二层密钥解密所需参数.
 */
@SuperBuilder
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@ApiModel("二层密钥解密所需参数")
@JsonDeserialize(builder = CipherContentDto.CipherContentDtoBuilderImpl.class)
public final class CipherContentDto extends WorkingKeyIdentifier {
    
    /**
     * These constraints name no group, so they run in the default group and not in either step
     * group; the value must lie in 1 to Integer.MAX_VALUE.
     */
    @NotNull
    @Min(1)
    @Max(Integer.MAX_VALUE)
    private final Integer version;
    
    @NotNull(groups = FirstStepCheck.class)
    @Min(value = 1, groups = {SecondStepCheck.class})
    private final Integer algIndex;
    
    /**
     * Kept out of toString like the ciphertext; the 64-character cap is checked in the first
     * group, before the Base64 check.
     */
    @ToString.Exclude
    @NotNull(groups = FirstStepCheck.class)
    @Size(max = 64, groups = {FirstStepCheck.class})
    @Base64(groups = {SecondStepCheck.class})
    private final String iv;
    
    @ToString.Exclude
    @NotNull(groups = FirstStepCheck.class)
    @Size(max = 21868, groups = {FirstStepCheck.class})
    @Base64(groups = {SecondStepCheck.class})
    private final String cipherContent;
    
    /**
     * The empty prefix lets Jackson map JSON property names straight onto the builder's methods,
     * and build hands the builder to the SuperBuilder constructor.
     */
    @JsonPOJOBuilder(withPrefix = "")
    static final class CipherContentDtoBuilderImpl
        extends CipherContentDtoBuilder<CipherContentDto, CipherContentDtoBuilderImpl> {
        
        @Override
        public CipherContentDto build() {
            return new CipherContentDto(this);
        }
    }
}
