/*
 * Builds the weekly schedule editor and turns its choices into task settings. initContent adds a
 * time picker, a title and a row of seven day toggle buttons. Each button is tagged with its day
 * number 1 to 7 and preselected from the task's stored comma list. setParam later reads the same
 * shared button row back into that list and into a cron string. Because the row is one field on a
 * singleton, initContent must run before setParam, and each call to initContent rebuilds the row.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.model.TaskScheduled;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务计划-按周
 */
public class WeeklyHandler extends ScheduleTypeHandler {
    /**
     * Single shared instance, so the hBoxWeek row below is shared by every caller.
     */
    private static final WeeklyHandler INSTANCE = new WeeklyHandler();

    public static WeeklyHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 按周的复选框
     */
    HBox hBoxWeek = new HBox();

    /**
     * 编辑界面点击确定,设置任务的运行参数
     */
    @Override
    public void setParam(DateTimePicker datePicker, TaskScheduled taskScheduled) {
        // The start time is stored before the day check, so when no day is selected the task keeps
        // the new start time even though an exception is thrown.
        ZonedDateTime time = datePicker.getDateTimeValue();
        // 设置任务的开始时间
        taskScheduled.setStartTime(datePicker.getDateTimeValue().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        // 获取所选的天
        String weekDaysStr = getWeekDays();
        // No selected button gives an empty string, and the message key is thrown instead of
        // saving an empty day list or building a cron string with no day field.
        if (weekDaysStr.length() == 0) {
            throw new AgentRuntimeException("schedule.invalid.weekly");
        }
        taskScheduled.setWeekDays(weekDaysStr);
        // Seven fields in order: second, minute, hour, '?' for day of month, '*' for every month,
        // the day list, and '*' for any year. Example: 08:30:05 with buttons 2 and 4 selected
        // gives "5 30 8 ? * 2,4 *".
        String cronValue = time.getSecond() + " " + time.getMinute() + " " + time.getHour() + " ? " + "* "
                + weekDaysStr + " *";
        taskScheduled.setCron(cronValue);
    }

    /**
     * 初始化任务计划编辑界面内容
     *
     * @param taskScheduled    任务计划实体
     * @param scheduleTitle    任务计划标题
     * @param scheduleTypeBody 任务计划内容
     */
    @Override
    public DateTimePicker initContent(TaskScheduled taskScheduled, Label scheduleTitle, VBox scheduleTypeBody) {
        DateTimePicker datePicker = new DateTimePicker(2);
        scheduleTitle.setText(ResourceHelper.getString("schedule.running.time"));
        scheduleTypeBody.getChildren().add(datePicker);

        Label weeklyTitle = new Label(ResourceHelper.getString("schedule.weekdays"));
        scheduleTypeBody.getChildren().add(weeklyTitle);
        GUIUtils.setMarginTop(weeklyTitle, 10);
        // 初始化周复选框
        initWeeklyCheckbox(taskScheduled, scheduleTypeBody);
        return datePicker;
    }

    /**
     * 初始化周的多选复选框
     *
     * @param taskScheduled    任务计划实体
     * @param scheduleTypeBody 任务计划内容
     */
    private void initWeeklyCheckbox(TaskScheduled taskScheduled, VBox scheduleTypeBody) {

        // Clearing first keeps repeated openings of the editor from stacking extra buttons in the
        // shared row.
        hBoxWeek.getChildren().clear();
        for (int i = 1; i <= 7; i++) {
            ToggleButton tb = new ToggleButton(ResourceHelper.getString("schedule.weekly.day" + i));
            // The day number stored as user data is what getWeekDays writes back, so the stored
            // list uses the values 1 to 7.
            tb.setUserData(i);
            tb.getStyleClass().add("tb-weekday");
            hBoxWeek.getChildren().add(tb);
            GUIUtils.setMarginLeft(tb, 1);
            // With no stored days, every button starts unselected.
            if (StringUtils.isEmpty(taskScheduled.getWeekDays())) {
                continue;
            }
            //显示某一日被选中
            String[] weekDays = taskScheduled.getWeekDays().split(",");
            for (String weekDay : weekDays) {
                if (i == Integer.parseInt(weekDay)) {
                    tb.setSelected(true);
                }
            }
        }
        scheduleTypeBody.getChildren().add(hBoxWeek);
        GUIUtils.setMarginTop(hBoxWeek, 5);
    }

    /**
     * 获取所有Button被选中的天数
     */
    private String getWeekDays() {
        StringBuilder weekDaysStr = new StringBuilder();
        ObservableList<Node> children = hBoxWeek.getChildren();
        for (Node node : children) {
            // The cast holds because initWeeklyCheckbox adds only ToggleButtons to this row.
            ToggleButton button = (ToggleButton) node;
            if (button.isSelected()) {
                weekDaysStr.append(button.getUserData()).append(",");
            }
        }
        // Drops the trailing comma, e.g. "2,5," becomes "2,5"; with nothing selected the string
        // stays empty.
        if (weekDaysStr.toString().endsWith(",")) {
            weekDaysStr = new StringBuilder(weekDaysStr.substring(0, weekDaysStr.length() - 1));
        }
        return weekDaysStr.toString();
    }
}
