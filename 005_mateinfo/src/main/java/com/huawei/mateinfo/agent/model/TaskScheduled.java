package com.huawei.mateinfo.agent.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The schedule of one procedure: its type (see ScheduleType), the start time ("yyyy-MM-dd
 * HH:mm:ss" for once, "HH:mm:ss" for the others), the week days ("1,3,5") and the cron expression
 * it is registered with.
 */
@Getter
@Setter
@Entity
@Table(name = "t_task_scheduled")
public class TaskScheduled {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long procedureId;

    private Integer scheduleType;

    private String startTime;

    private String weekDays;

    private String cron;

    private Long createTime;
}
