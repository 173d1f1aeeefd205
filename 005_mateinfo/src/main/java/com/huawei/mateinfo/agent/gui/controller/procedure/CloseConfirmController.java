/*
 * Asks the user what closing the main window should do: minimize it or exit the agent. The two
 * radio buttons share one toggle group. On confirm, if the checkbox is ticked, the choice is first
 * saved as the default close action under "rpa.close.default.action" and audited. The action then
 * runs: closing the main stage for iconify, or calling AgentLifeCycleManager.exit otherwise.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.log.AuditLogService;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/**
 * Confirmation for user to determine close action of main GUI.
 */
public class CloseConfirmController {

    static final String ACTION_ICONIFY = "iconify";

    private static final String ACTION_EXIT = "exit";

    @FXML
    RadioButton rbIconify;

    @FXML
    RadioButton rbExit;

    @FXML
    CheckBox cbNotAlertNextTime;

    @FXML
    protected void initialize() {
        // Sharing one ToggleGroup makes the two buttons mutually exclusive; if neither is
        // selected, confirm takes the exit branch below.
        ToggleGroup toggleGroup = new ToggleGroup();
        rbExit.setToggleGroup(toggleGroup);
        rbIconify.setToggleGroup(toggleGroup);
    }

    /**
     * cancel
     */
    @FXML
    protected void handleCancel() {
        // Any node inside the dialog locates its stage, so the dialog closes without saving or
        // acting on a choice.
        GUIUtils.closeCurrentStage(rbIconify);
    }

    /**
     * confirm
     */
    @FXML
    protected void handleConfirm() {
        // The choice is stored only when the checkbox is ticked; without it the action applies
        // just this once.
        if (cbNotAlertNextTime.isSelected()) {
            String defaultCloseActon = rbIconify.isSelected() ? ACTION_ICONIFY : ACTION_EXIT;
            RPAConfiguration.updateConfig("rpa.close.default.action", defaultCloseActon);
            AuditLogService.log("Choose default close action", "Default: " + defaultCloseActon,
                    "Will not query next time", "Success");
        }
        if (rbIconify.isSelected()) {
            StageManager.getMainStage().close();
        } else {
            AgentLifeCycleManager.exit();
        }
    }
}
