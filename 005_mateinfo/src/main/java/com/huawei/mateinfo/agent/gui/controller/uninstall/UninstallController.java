/*
 * Drives the uninstall dialog. On opening it sets the agent-type title and, when a registry query
 * finds the studio installed on Windows, reveals the graphic and a tooltip on the delete-imported
 * checkbox. Confirming audits both choices, stops the robot process, deletes plugin registration
 * and procedure files, optionally deletes history and imported data, closes the dialog and hands
 * the checkbox values to AgentLifeCycleManager.uninstall; cancelling only closes the dialog.
 */
package com.huawei.mateinfo.agent.gui.controller.uninstall;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.robot.PluginService;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallController {
    private static final Logger LOGGER = LoggerFactory.getLogger(UninstallController.class);
    @FXML
    BorderPane rootLayout;

    @FXML
    CheckBox cbxDeleteHistory;

    @FXML
    CheckBox cbxDeleteImported;

    @FXML
    Text titleText;

    /**
     * Registry key name under HKEY_CURRENT_USER\SOFTWARE queried to detect the studio.
     */
    private static final String STUDIO_GUID = "544b18e5-76a9-5099-9ee0-10d59a6068d2";

    /**
     * Value name searched for in the reg query output; its presence counts as installed.
     */
    private static final String STUDIO_INSTALL_LOCATION_KEY = "InstallLocation";

    @FXML
    protected void initialize() {
        titleText.setText(ResourceHelper.getString("uninstall.text." + RPAConfiguration.getAgentType() + ".title"));
        if (isStudioInstalled()) {
            GUIUtils.showNode(cbxDeleteImported.getGraphic());
            Tooltip tip = new Tooltip(ResourceHelper.getString("uninstall.tooltip.studio.installed"));
            tip.setWrapText(true);
            tip.setMaxWidth(370);
            Tooltip.install(cbxDeleteImported, tip);
        }
    }

    @FXML
    protected void handleUninstall() throws IOException {
        AuditLogService.log("Uninstall", "",
                "del history: " + cbxDeleteHistory.isSelected() + "; del settings: " + cbxDeleteImported.isSelected(),
                "");
        // The robot process is stopped before its process and procedure directories are deleted
        // below.
        ProcedureExecuteService.getInstance().killRobotProcess();
        CommonFileTool.deleteFile(UserPaths.PLUGIN_REGISTER_PATH);
        deleteProcedureFiles();

        if (cbxDeleteHistory.isSelected()) {
            deleteLocalHistory();
        }
        // Imported certificates, licences and plugins are kept when the studio is installed, even
        // if the box is ticked; the raw box value is still passed to AgentLifeCycleManager below.
        if (cbxDeleteImported.isSelected() && !isStudioInstalled()) {
            deleteImportedAndDownloaded();
        }

        GUIUtils.closeCurrentStage(rootLayout);
        AgentLifeCycleManager.uninstall(false, InstallPaths.INSTALL_DIR, cbxDeleteHistory.isSelected(), cbxDeleteImported.isSelected());
    }

    private void deleteProcedureFiles() {
        CommonFileTool.deleteFile(UserPaths.ROBOT_PROCESSES_DIR);
        CommonFileTool.deleteFile(UserPaths.REMOTE_PROCEDURE_ZIP_DIR);
    }

    private void deleteLocalHistory() {
        CommonFileTool.deleteFile(RPAConfiguration.getRecordFileSavePath());
        CommonFileTool.deleteFile(UserPaths.ROBOT_TASK_HIS_DIR);
    }

    private void deleteImportedAndDownloaded() throws IOException {
        CommonFileTool.deleteFile(UserPaths.RPA_SERVER_CERTS_DIR);
        CommonFileTool.deleteFile(UserPaths.ROBOT_LICENSE_DIR);
        CommonFileTool.deleteFile(UserPaths.RPA_EXT_PLUGIN_DIR);
        removeChromePlugin();
    }

    /**
     * The Chrome plugin is only removed on Windows; elsewhere this does nothing.
     */
    private void removeChromePlugin() {
        if (OSUtils.isWindowsOS()) {
            PluginService.uninstallChromePlugin();
        }
    }

    @FXML
    protected void handleCancel() {
        GUIUtils.closeCurrentStage(rootLayout);
    }

    /**
     * Runs a fresh reg query on each call, once when the dialog opens and again on uninstall;
     * non-Windows systems always count as not installed, and any output line containing
     * InstallLocation gives true.
     */
    private boolean isStudioInstalled() {
        if (!OSUtils.isWindowsOS()) {
            return false;
        }
        List<String> studioRegValues = getStudioRegValues();
        for (String regValue : studioRegValues) {
            if (regValue.contains(STUDIO_INSTALL_LOCATION_KEY)) {
                return true;
            }
        }
        return false;
    }

    private List<String> getStudioRegValues() {
        List<String> cmd = Arrays.asList("reg", "query",
                "HKEY_CURRENT_USER\\SOFTWARE\\" + STUDIO_GUID, "%s");
        try {
            return ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(""));
        } catch (InterruptedException | IOException e) {
            LOGGER.error("Failed to query reg software list", e);
            return Collections.emptyList();
        }
    }
}
