package com.huawei.us.kms.api.model.workingkey.crypto.response;

import io.swagger.annotations.ApiModel;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

/**
 * 响应中明文的Dto
 *
 */
@Data
@Builder
@Jacksonized
@ApiModel("明文的Dto")
public final class PlainContentDto {
    /**
     * 明文，不输出到toString
     */
    @ToString.Exclude
    private final String plainContent;
}
