/*
 * Turns a picked time of day into a daily Quartz cron expression, plus an HH:mm:ss start time, on
 * a TaskScheduled.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.model.TaskScheduled;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * UI of use the daily time to select a schedule type.
 */
public class DailyHandler extends ScheduleTypeHandler {
    private static final DailyHandler INSTANCE = new DailyHandler();

    public static DailyHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void setParam(DateTimePicker datePicker, TaskScheduled taskScheduled) {
        // Expects the picker returned by initContent; only its hour, minute and second are used.
        ZonedDateTime time = datePicker.getDateTimeValue();
        taskScheduled.setStartTime(time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        taskScheduled.setWeekDays(null);
        // The fields are second, minute, hour, any day, any month, no specific weekday and any
        // year: 08:30:05 yields 5 30 8 * * ? *, which fires every day at that time.
        taskScheduled.setCron(time.getSecond() + " " + time.getMinute() + " " + time.getHour() + " * * ? *");
    }

    @Override
    public DateTimePicker initContent(TaskScheduled taskScheduled, Label scheduleTitle, VBox scheduleTypeContent) {
        DateTimePicker datePicker = new DateTimePicker(2);
        scheduleTitle.setText(ResourceHelper.getString("schedule.running.time"));
        scheduleTypeContent.getChildren().add(datePicker);
        return datePicker;
    }

}
