package com.huawei.mateinfo.ipa.runtime.spi.schedule;

/**
 * 定时调度服务
 */
public interface ScheduleJobService {

    /**
     * 注册定时任务
     *
     * @param jobInfo 定时任务信息
     * @return true成功，false失败
     */
    boolean registerJob(ScheduleJobInfo jobInfo);

    /**
     * 删除定时任务
     *
     * @param jobName 任务名称
     * @param jobGroup 任务组名称
     * @return true成功，false失败
     */
    boolean deleteJob(String jobName, String jobGroup);

    /**
     * 暂停定时任务
     *
     * @param jobName 任务名称
     * @param jobGroup 任务组名称
     * @return true成功，false失败
     */
    boolean pauseJob(String jobName, String jobGroup);

    /**
     * 恢复定时任务
     *
     * @param jobName 任务名称
     * @param jobGroup 任务组名称
     * @return true成功，false失败
     */
    boolean resumeJob(String jobName, String jobGroup);

    /**
     * 判断定时任务是否存在
     *
     * @param jobName 任务名称
     * @param jobGroup 任务组名称
     * @return true存在，false不存在
     */
    boolean isExistJob(String jobName, String jobGroup);

    /**
     * 获取定时任务名称
     *
     * @param jobId 定时任务ID
     * @return 任务名称
     */
    String getScheduleName(String jobId);
}
