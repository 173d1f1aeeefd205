/*
 * Response that repeats the working key identifier, version and salt from
 * WorkingKeyIdWithVersionAndSalt and adds the derived key content. toString calls the parent's,
 * which also omits the salt.
 */
package com.huawei.us.kms.api.model.dataenckey.derivedkey.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithVersionAndSalt;

import io.swagger.annotations.ApiModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@ApiModel("带Id盐值等信息的导出密钥内容")
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@Getter
@ToString(callSuper = true)
@JsonDeserialize(builder = DerivedKeyDto.DerivedKeyDtoBuilderImpl.class)
public final class DerivedKeyDto extends WorkingKeyIdWithVersionAndSalt {
	/**
	 * Kept out of toString so logs show the identifier and version but not the key material.
	 */
	@ToString.Exclude
	private final String derivedKeyContent;

	/**
	 * JsonPOJOBuilder for  JSON反序列
	 */
	@JsonPOJOBuilder(withPrefix = "")
	static final class DerivedKeyDtoBuilderImpl extends
			DerivedKeyDtoBuilder<DerivedKeyDto, DerivedKeyDtoBuilderImpl> {

		@Override
		public DerivedKeyDto build() {
			// The parent's builder constructor runs first, so inherited fields are set before
			// derivedKeyContent.
			return new DerivedKeyDto(this);
		}
	}
}
