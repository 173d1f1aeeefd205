/*
 * Validates a cron expression typed into one shared text field and writes it into a TaskScheduled.
 * initContent puts the field into the given container, fills it with the stored cron and returns
 * no picker. setParam later checks that the text is non-empty, parses as a Quartz cron and has a
 * cycle of at least 300, then stores it as the only schedule value.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.ipa.common.utils.CronExpressionUtil;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;

/**
 * UI of use the cron expression to select a schedule type.
 */
public class CronHandler extends ScheduleTypeHandler {
    private static final CronHandler INSTANCE = new CronHandler();

    public static CronHandler getInstance() {
        return INSTANCE;
    }

    /**
     * This is a package-visible field of the singleton, so its text persists between uses until
     * initContent overwrites it.
     */
    TextField cronInput = new TextField();

    private static final Integer MIN_CRON_CYCLE = 300;

    @Override
    public void setParam(DateTimePicker datePicker, TaskScheduled taskScheduled) {
        if (StringUtils.isEmpty(cronInput.getText())) {
            throw new AgentRuntimeException("schedule.invalid.cron.empty");
        }

        if (!CronExpression.isValidExpression(cronInput.getText())) {
            throw new AgentRuntimeException("schedule.invalid.cronPattern");
        }

        // Runs only after the pattern check, so the utility always receives a valid expression.
        int cycle = CronExpressionUtil.getIntervalInSecond(cronInput.getText());
        if (cycle < MIN_CRON_CYCLE) {
            throw new AgentRuntimeException("schedule.invalid.cronCycleInvalid");
        }

        // Start time and week days are cleared so that a cron schedule carries no leftovers from
        // another type.
        taskScheduled.setStartTime(null);
        taskScheduled.setWeekDays(null);
        taskScheduled.setCron(cronInput.getText());
    }

    @Override
    public DateTimePicker initContent(TaskScheduled taskScheduled, Label scheduleTitle, VBox scheduleTypeContent) {
        scheduleTitle.setText(ResourceHelper.getString("schedule.cron"));

        scheduleTypeContent.getChildren().add(cronInput);
        GUIUtils.setMarginTop(cronInput, 10);
        cronInput.setText(taskScheduled.getCron());
        return null;
    }
}
