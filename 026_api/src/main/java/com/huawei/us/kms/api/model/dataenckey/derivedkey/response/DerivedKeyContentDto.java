/*
 * Response holding only derived key content, deserialized through a Lombok @Builder class that
 * carries the Jackson annotation.
 */
package com.huawei.us.kms.api.model.dataenckey.derivedkey.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The constructor is package-private, so code outside this package creates instances only through
 * the builder.
 */
@ApiModel("导出密钥内容")
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode
@ToString
@Builder
@JsonDeserialize(builder = DerivedKeyContentDto.DerivedKeyContentDtoBuilder.class)
public final class DerivedKeyContentDto {
	/**
	 * Kept out of toString so logging the object does not print the key content.
	 */
	@ToString.Exclude
	private final String derivedKeyContent;

	/**
	 * JsonPOJOBuilder for  JSON反序列
	 */
	@JsonPOJOBuilder(withPrefix = "") 
	public static class DerivedKeyContentDtoBuilder {

	}
}
