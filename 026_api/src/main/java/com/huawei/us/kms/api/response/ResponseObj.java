package com.huawei.us.kms.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务端错误响应体, 只取错误码, 其余字段忽略
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseObj {

    /**
     * 错误码, 如 "0004" 表示密钥已存在
     */
    private String code;
}
