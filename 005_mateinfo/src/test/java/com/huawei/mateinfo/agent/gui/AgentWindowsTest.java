package com.huawei.mateinfo.agent.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.gui.controller.logs.LogsManagementController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.controller.settings.SettingFrameController;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.schedule.DailyHandler;
import com.huawei.mateinfo.ipa.common.utils.PropertiesUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * The agent's windows open from StageManager with the agent's context, the connection settings
 * screen saves to rpa.properties, and a daily schedule takes the time typed into its picker.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AgentWindowsTest {
    @Test
    void mainSettingsAndLogsWindowsOpen() throws Exception {
        GuiTestSupport.startAgentContext();
        GuiTestSupport.onFx(() -> {
            for (CustomStage stage : Arrays.asList(StageManager.getMainStage(), StageManager.getSettingStage(),
                StageManager.getLogsStage())) {
                stage.init();
                stage.show();
                assertTrue(stage.isShowing());
            }
            return null;
        });
        assertNotNull(ControllerManager.getController(ProcedureManagerController.class));
        assertNotNull(ControllerManager.getController(SettingFrameController.class));
        assertNotNull(ControllerManager.getController(LogsManagementController.class));
    }

    @Test
    void savingConnectionSettingsWritesRpaProperties() throws Exception {
        GuiTestSupport.startAgentContext();
        GuiTestSupport.onFx(() -> {
            CustomStage settings = StageManager.getSettingStage();
            settings.init();
            ControllerManager.getController(SettingFrameController.class).showView("settings/connectionSetting");
            Scene scene = settings.getScene();
            ((TextField) scene.lookup("#txtOchestratorAddress")).setText("127.0.0.1:8443");
            ((TextField) scene.lookup("#agentId")).setText("agent01");
            ((Button) scene.lookup("#btnSaveConfig")).fire();
            return null;
        });
        Properties saved = PropertiesUtil.load(new File(UserPaths.AGENT_CONFIG_FILE));
        assertEquals("127.0.0.1", saved.getProperty("rpa.management.ip"));
        assertEquals("8443", saved.getProperty("rpa.management.port"));
        assertEquals("agent01", saved.getProperty("rpa.agentId"));
    }

    @Test
    void dailyScheduleTakesTheTypedTime() throws Exception {
        GuiTestSupport.startAgentContext();
        TaskScheduled scheduled = new TaskScheduled();
        GuiTestSupport.onFx(() -> {
            DateTimePicker picker = DailyHandler.getInstance().initContent(scheduled, new Label(), new VBox());
            picker.getEditor().setText("01:57:00");
            // as the picker does when its editor loses focus
            picker.commitValue();
            DailyHandler.getInstance().setParam(picker, scheduled);
            return null;
        });
        assertEquals("01:57:00", scheduled.getStartTime());
        assertEquals("0 57 1 * * ? *", scheduled.getCron());
    }
}
