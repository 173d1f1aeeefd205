/*
 * Request body naming a working key, a specific version of it and a Base64 salt for key
 * derivation, deserialized by Jackson through the Lombok builder. The class is left non-final
 * because DerivedKeyDto extends it and so inherits these fields and constraints.
 */
package com.huawei.us.kms.api.model.dataenckey.derivedkey.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kcms.common.base.validation.annotation.Base64;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 工作密钥模型
 *
 */
@ApiModel("工作密钥Id或者别名和版本号，导出密钥的盐值")
@SuperBuilder
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonDeserialize(builder = WorkingKeyIdWithVersionAndSalt.WorkingKeyIdWithVersionAndSaltBuilderImpl.class)
public class WorkingKeyIdWithVersionAndSalt extends WorkingKeyIdentifier {
	/**
	 * These constraints carry no groups attribute, so they belong to the Default group and are
	 * checked only when that group is validated; a null, 0 or negative version fails.
	 */
	@ApiModelProperty("工作密钥版本号")
	@NotNull
	@Min(1)
	@Max(Integer.MAX_VALUE)
	private final Integer version;

	/**
	 * A missing salt fails FirstStepCheck; SecondStepCheck requires 1 to 21848 characters that
	 * pass the Base64 check. The salt is left out of toString but still takes part in equals and
	 * hashCode.
	 */
	@ApiModelProperty("盐值（base64）")
	@NotNull(groups = FirstStepCheck.class)
	@Size(min = 1, max = 21848, groups = SecondStepCheck.class)
	@Base64(groups = SecondStepCheck.class)
	@ToString.Exclude
	private final String salt;

	/**
	 * JsonPOJOBuilder for  JSON反序列
	 * 
	 */
	@JsonPOJOBuilder(withPrefix = "")
	static final class WorkingKeyIdWithVersionAndSaltBuilderImpl extends
			WorkingKeyIdWithVersionAndSaltBuilder<WorkingKeyIdWithVersionAndSalt, WorkingKeyIdWithVersionAndSaltBuilderImpl> {

		@Override
		public WorkingKeyIdWithVersionAndSalt build() {
			// Fills the version and salt together with the inherited identifier fields from the
			// builder's state.
			return new WorkingKeyIdWithVersionAndSalt(this);
		}
	}

}
