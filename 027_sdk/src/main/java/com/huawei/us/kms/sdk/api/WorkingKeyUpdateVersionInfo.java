package com.huawei.us.kms.sdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * xms-updateinfo.json 中的一项: 工作密钥别名, 最新版本号及密钥长度, 其余字段忽略
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkingKeyUpdateVersionInfo {

    /**
     * 工作密钥别名
     */
    private String alias;

    /**
     * 最新版本号
     */
    private int version;

    /**
     * 密钥长度 (bit)
     */
    private int keyLength;
}
