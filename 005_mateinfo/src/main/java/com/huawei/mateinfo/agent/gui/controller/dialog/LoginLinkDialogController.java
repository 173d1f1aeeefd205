/*
 * Shows an error dialog saying that login details are missing, with a link button that opens the
 * connection settings view. The login type chooses between user-login text and machine access text
 * for both the message and the link. The message set here replaces any content the base class
 * wrote.
 */
package com.huawei.mateinfo.agent.gui.controller.dialog;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.settings.SettingFrameController;
import com.huawei.mateinfo.ipa.common.agent.LoginType;

import javafx.fxml.FXML;

/**
 * login dialog controller, include link to setting
 *
 */
public class LoginLinkDialogController extends CommonDialogController {
    /**
     * Only USER_LOGIN, compared by its type string, selects the user texts; every other login type
     * gets the access-info texts.
     */
    LoginType loginType;

    public LoginLinkDialogController(LoginType loginType) {
        // No content is passed to the base constructor because initialize sets the message itself,
        // after super.initialize has run.
        super(DialogType.ERROR);
        this.loginType = loginType;
    }

    @Override
    @FXML
    protected void initialize() {
        super.initialize();
        // The two ternaries below share one test, so the message and the link label always agree
        // on the login type.
        String message = loginType.getType().equals(LoginType.USER_LOGIN.getType()) ?
                ResourceHelper.getString("general.message.userInfo.isNull") :
                ResourceHelper.getString("general.message.accessInfo.isNull");
        textContent.setText(message);
        String linkText = loginType.getType().equals(LoginType.USER_LOGIN.getType()) ?
                ResourceHelper.getString("general.link.set.user.access.info") :
                ResourceHelper.getString("general.link.set.machine.access.info");
        btnAppendLink.setText(linkText);
        GUIUtils.showNode(btnAppendLink);
        btnAppendLink.setOnMouseClicked(event -> {
            // The settings stage is brought to the front before its controller switches views, so
            // the connection settings view is already in the visible window.
            GUIUtils.runOnUiThread(() -> {
                GUIUtils.showStageToFront(StageManager.getSettingStage());
                ControllerManager.getController(SettingFrameController.class).showView("settings/connectionSetting");
            });
        });
    }
}
