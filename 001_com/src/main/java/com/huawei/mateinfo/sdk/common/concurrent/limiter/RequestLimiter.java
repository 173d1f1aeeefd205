package com.huawei.mateinfo.sdk.common.concurrent.limiter;

/**
 * 限流接口
 */
public interface RequestLimiter {

}
