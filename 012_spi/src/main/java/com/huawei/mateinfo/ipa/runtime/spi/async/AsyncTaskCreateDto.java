package com.huawei.mateinfo.ipa.runtime.spi.async;

/**
 * 异步任务创建参数, passed to {@link AsyncTaskService}.
 */
public class AsyncTaskCreateDto {
}
