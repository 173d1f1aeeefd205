/*
 * Validates a one-time date and time from the picker and stores it on a TaskScheduled as
 * yyyy-MM-dd HH:mm:ss, clearing the cron and week days.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.model.TaskScheduled;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * UI of use the once to select a schedule type.
 */
public class OnceHandler extends ScheduleTypeHandler {
    private static final OnceHandler INSTANCE = new OnceHandler();

    public static OnceHandler getInstance() {
        return INSTANCE;
    }

    /**
     * now must less, so `startTime` > now
     *
     * @param datePicker DateTimePicker
     * @param taskScheduled taskScheduled
     */
    @Override
    public void setParam(DateTimePicker datePicker, TaskScheduled taskScheduled) {
        // The zone is dropped before comparing, so the picked wall-clock time is checked against
        // LocalDateTime.now() in the system default zone.
        LocalDateTime localDateTime = datePicker.getDateTimeValue().toLocalDateTime();

        // A time equal to now passes, while a time one second earlier than now is refused.
        if (localDateTime.isBefore(LocalDateTime.now())) {
            throw new AgentRuntimeException("schedule.invalid.once.beforeTime");
        }

        // Formatted from the zoned value without conversion, so the stored text keeps the picked
        // wall-clock time.
        taskScheduled.setStartTime(datePicker.getDateTimeValue()
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        taskScheduled.setWeekDays(null);
        taskScheduled.setCron(null);
    }

    @Override
    public DateTimePicker initContent(TaskScheduled taskScheduled, Label scheduleTitle, VBox scheduleTypeContent) {
        DateTimePicker datePicker = new DateTimePicker(1);
        scheduleTitle.setText(ResourceHelper.getString("schedule.running.time"));
        scheduleTypeContent.getChildren().add(datePicker);
        return datePicker;
    }
}
