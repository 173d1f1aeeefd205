package com.huawei.mateinfo.agent.service.task;

import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;

/**
 * Task executor
 */
public interface TaskExecutor {
    /**
     * Execute task
     *
     * @param taskInfo task information
     */
    void execute(TaskInfo taskInfo);

    /**
     * Stop task
     */
    void stopTask(TaskInfo taskInfo);
}
