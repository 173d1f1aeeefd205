/*
 * Base for the per-type schedule editors: get maps a schedule type value to a singleton handler,
 * whose initContent builds the inputs and whose setParam copies them into a TaskScheduled.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Handler for various schedule types, put in UI
 */
public abstract class ScheduleTypeHandler {
    /**
     * The defaults do nothing and return no picker, for subclasses to override.
     */
    public void setParam(DateTimePicker datePicker, TaskScheduled taskScheduled) {
    }

    public DateTimePicker initContent(TaskScheduled taskScheduled, Label scheduleTitle, VBox scheduleTypeContent) {
        return null;
    }

    /**
     * ONCE and every type without its own case, REPEAT included, fall through to OnceHandler.
     */
    public static ScheduleTypeHandler get(int type) {
        switch (ScheduleType.getByType(type)) {
            case DAILY:
                return DailyHandler.getInstance();
            case WEEKLY:
                return WeeklyHandler.getInstance();
            case CRON:
                return CronHandler.getInstance();
            case ONCE:
            default:
                return OnceHandler.getInstance();
        }
    }

}
