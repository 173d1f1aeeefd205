/*
 * Request body naming a working key by the fields inherited from WorkingKeyIdentifier plus the
 * length of the key to derive, read from JSON through the Lombok builder. Validation is split in
 * two groups: FirstStepCheck only rejects a missing keyLength, while SecondStepCheck applies the
 * KeyLength rule to it.
 */
package com.huawei.us.kms.api.model.dataenckey.derivedkey.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kcms.common.base.validation.group.FirstStepCheck;
import com.huawei.us.kcms.common.base.validation.group.SecondStepCheck;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.validation.annotation.KeyLength;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 工作密钥模型
 */
@ApiModel("工作密钥Id或者别名，导出密钥的长度")
@SuperBuilder
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonDeserialize(builder = WorkingKeyIdWithKeyLen.WorkingKeyIdWithKeyLenBuilderImpl.class)
public final class WorkingKeyIdWithKeyLen extends WorkingKeyIdentifier {
	@ApiModelProperty(value = "密钥长度最小为64，最大512", example = "256")
	@NotNull(groups = FirstStepCheck.class)
	@KeyLength(groups = SecondStepCheck.class)
	private final Integer keyLength;

	/**
	 * JsonPOJOBuilder for  JSON反序列
	 *
	 */
	@JsonPOJOBuilder(withPrefix = "")
	static final class WorkingKeyIdWithKeyLenBuilderImpl
			extends WorkingKeyIdWithKeyLenBuilder<WorkingKeyIdWithKeyLen, WorkingKeyIdWithKeyLenBuilderImpl> {

		/**
		 * Concrete builder that Jackson instantiates; with an empty prefix, a JSON property such
		 * as keyLength maps to the builder method of the same name.
		 */
		@Override
		public WorkingKeyIdWithKeyLen build() {
			// The builder-taking constructor from @SuperBuilder also sets the inherited identifier
			// fields, so parent and child properties both come from one JSON object.
			return new WorkingKeyIdWithKeyLen(this);
		}
	}

}
