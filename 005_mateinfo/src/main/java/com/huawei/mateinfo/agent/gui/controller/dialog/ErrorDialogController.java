/*
 * Shows an error dialog whose extra line invites the user to check the details. Outside the
 * installer it also shows a button that opens the logs window on its second tab. During
 * installation the extra line is hidden, because the logs window is not used there.
 */
package com.huawei.mateinfo.agent.gui.controller.dialog;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.logs.LogsManagementController;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class ErrorDialogController extends CommonDialogController {

    public ErrorDialogController(String text) {
        // Passing "" as the title makes the base class use the ERROR type's default title.
        super(DialogType.ERROR, "", text, ResourceHelper.getString("error.message.check.detail"));
    }

    @Override
    @FXML
    protected void initialize() {
        // The base class must run first so the extra line is filled before this method hides or
        // shows it.
        super.initialize();
        if (isInstalling()) {
            GUIUtils.hideNode(textAppendInfo);
            return;
        }
        GUIUtils.showNode(textAppendInfo, btnAppendLink);
        btnAppendLink.setText(ResourceHelper.getString("logs.tab.event"));
        btnAppendLink.setOnMouseClicked(event -> {
            // The stage switch is posted to the FX thread, and the logs controller is looked up
            // only when the button is clicked.
            Platform.runLater(() -> {
                GUIUtils.showStageToFront(StageManager.getLogsStage());
                LogsManagementController controller = ControllerManager.getController(LogsManagementController.class);
                // Tab index 1 is the second tab, which the button label names as the event tab.
                controller.switchTab(1);
            });
        });
    }

    private boolean isInstalling() {
        // Compares stage identity, so it is true only while the install window is the current
        // stage.
        return StageManager.getCurrentStage() == StageManager.getInstallStage();
    }

}
