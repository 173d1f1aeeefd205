/*
 * Handler contract for one async task type, run with a parameter string.
 */
package com.huawei.mateinfo.ipa.runtime.spi.async;

public interface AsyncTaskMonitor {

    /**
     * 异步任务类型
     *
     * @return
     */
    String getTaskType();

    /**
     * 执行异步任务
     *
     * @param taskParmStr
     */
    void execAsyncTask(String taskParmStr);


}
