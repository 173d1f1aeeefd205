package com.huawei.mateinfo.sdk.common.docs.annotation;

/**
 * 对外开放等级
 */
public enum APIPublishLevel {
    /**
     * 对独立的第三方开放
     */
    PUBLIC,

    /**
     * 只对平台开放
     */
    DEFAULT
}
