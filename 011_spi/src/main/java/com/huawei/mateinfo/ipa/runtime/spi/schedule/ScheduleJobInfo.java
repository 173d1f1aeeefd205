package com.huawei.mateinfo.ipa.runtime.spi.schedule;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.quartz.Job;

/**
 * 定时任务信息
 */
@Getter
@Setter
public class ScheduleJobInfo {
    /**
     * 调度类型, see {@link ScheduleType#getType()}
     */
    private int scheduleType;

    private String cron;

    /**
     * null: start at {@link #startTime}; otherwise start now
     */
    private Integer startType;

    /**
     * start time, epoch milliseconds
     */
    private Long startTime;

    private String group;

    private Class<? extends Job> jobClazz;

    private String businessId;

    private Map<String, Object> data;

    /**
     * Pairs with repeatInterval, which is in seconds: an interval of 300 puts five minutes between
     * runs.
     */
    private int repeatCount;

    /**
     * repeat interval in seconds
     */
    private int repeatInterval;
}
