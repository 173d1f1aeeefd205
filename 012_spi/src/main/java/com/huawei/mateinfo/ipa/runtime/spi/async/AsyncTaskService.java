package com.huawei.mateinfo.ipa.runtime.spi.async;

/**
 * Both create methods return the new task id; only the second one is described as durable.
 */
public interface AsyncTaskService {

    /**
     * 创建异步任务
     *
     * @param taskCreateDto
     * @return 任务id
     */
    String createAsyncTask(AsyncTaskCreateDto taskCreateDto);


    /**
     * 创建持久化异步任务
     *
     * @param taskCreateDto
     * @return 任务id
     */
    String createDurableAsyncTask(AsyncTaskCreateDto taskCreateDto);
}
