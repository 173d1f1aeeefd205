/*
 * Holds the application's four top-level windows as shared static CustomStage instances, each tied
 * to a page path and a title key, and builds modal dialogs on demand. The stages are created when
 * the class is first loaded, and JavaFX requires a Stage to be constructed on the Application
 * Thread, so the first access must happen there. getDialogStage uses getCurrentStage to pick the
 * focused window as each dialog's owner, and reloadStages rebuilds the scenes of the windows.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.control.CustomStage;

import java.util.Arrays;
import java.util.List;

import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * class used to manage stages
 *
 */
public class StageManager {
    private static CustomStage mainStage = new CustomStage("procedure/procedureManagement", "tray.menu.item.showRobotsWindow");

    private static CustomStage installStage = new CustomStage("install/installFrame", "install.text.title");

    private static CustomStage settingStage = new CustomStage("settings/settingFrame", "tray.menu.item.showSettingsWindow");

    private static CustomStage logsStage = new CustomStage("logs/logsManagement", "logs.text.title");

    /**
     * Scan order for getCurrentStage: if more than one stage reports focus, the earlier one in
     * this list is returned.
     */
    private static List<CustomStage> startStageList = Arrays.asList(mainStage, settingStage, logsStage, installStage);

    public static CustomStage getInstallStage() {
        return installStage;
    }

    public static CustomStage getMainStage() {
        return mainStage;
    }

    public static CustomStage getSettingStage() {
        return settingStage;
    }

    public static CustomStage getLogsStage() {
        return logsStage;
    }

    /**
     * get dialog stage
     *
     * @param dialogController dialog controller
     * @return dialog stage
     */
    public static CustomStage getDialogStage(Object dialogController) {
        CustomStage dialogStage = new CustomStage("dialog/commonDialog", ResourceHelper.getString("common.message.info"),
                dialogController);
        // Modality and owner can only be set before the stage is first shown, so they are applied
        // here before the dialog is handed out.
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.init();
        dialogStage.initOwner(getCurrentStage());
        return dialogStage;
    }

    /**
     * reload stages
     */
    public static void reloadStages() {
        if (mainStage.isShowing()) {
            mainStage.init();
        }
        // The settings stage is rebuilt even when hidden, while the main and logs stages are
        // rebuilt only if showing; logs is skipped in connector mode.
        settingStage.init();
        if (!RPAConfiguration.isConnector() && logsStage.isShowing()) {
            logsStage.init();
        }
    }

    public static Stage getCurrentStage() {
        for (CustomStage stage : startStageList) {
            if (stage != null && stage.isFocused()) {
                return stage;
            }
        }
        return null;
    }
}
