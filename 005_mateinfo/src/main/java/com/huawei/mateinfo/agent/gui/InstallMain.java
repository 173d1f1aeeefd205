/*
 * Installer application. It inherits the single-instance check and runs a guided install. On
 * non-Windows systems it first rejects an illegal install directory. If an agent is already
 * installed, it asks whether to overwrite: declining removes the temporary install directory and
 * stops, while accepting uninstalls the old agent and reloads its settings. It then asks for a
 * language. A cancelled choice also removes the temp directory; otherwise the language is switched
 * before the install stage is initialised and shown.
 */
package com.huawei.mateinfo.agent.gui;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;

import java.io.File;

import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallMain extends AgentApplicationStarter {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallMain.class);

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    protected void doStart(Stage primaryStage) {
        executeInstall();
    }

    private void executeInstall() {
        // On Windows the path legality check is skipped entirely.
        if (!OSUtils.isWindowsOS() && !InstallPaths.isInstallPathLegal(InstallPaths.INSTALL_DIR)) {
            GUIUtils.alertError(ResourceHelper.getString("install.error.path.not.allowed"));
            return;
        }
        if (InstallManager.isInstalled()) {
            LOGGER.warn("Another agent already installed!");
            boolean overInstall = GUIUtils.alertQuery(ResourceHelper.getString("common.message.confirmation"),
                    ResourceHelper.getString("install.query.agent.overInstall.headerText"),
                    ResourceHelper.getString("install.query.agent.overInstall.contentText"));
            if (!overInstall) {
                InstallManager.removeTempInstallDir();
                return;
            }
            // The old agent is removed before its settings are reloaded for the new install.
            uninstallOldAgent();
            InstallManager.reloadOldSettings();
        }
        String selectedLanguage = InstallManager.showSelectLanguageDialog();
        // An empty or null selection is treated as cancelling the language dialog.
        if (StringUtils.isEmpty(selectedLanguage)) {
            InstallManager.removeTempInstallDir();
            return;
        }
        ResourceHelper.switchLanguage(selectedLanguage);
        showInstallGuide();
    }

    /**
     * 旧Agent在其他目录时，先结束其进程再卸载；否则只删除用户配置目录
     */
    private void uninstallOldAgent() {
        String oldInstallPath = RPAConfiguration.getString("rpa.agent.boot.path");
        File userConfig = CommonFileTool.newFile(UserPaths.AGENT_CONFIG_DIR);
        // If the recorded boot path is empty or equals the current install directory, only the
        // user configuration directory is deleted. Otherwise the old processes are killed first,
        // then the old install is uninstalled through its script, or the user config is deleted if
        // no script is found.
        if (!StringUtils.isEmpty(oldInstallPath) && !StringUtils.equals(InstallPaths.INSTALL_DIR, oldInstallPath)) {
            killOldAgentProcess(oldInstallPath);
            String uninstallBatPath = oldInstallPath + File.separator + "bin" + File.separator
                    + RPAConstants.UNINSTALL_SCRIPT_NAME;
            if (CommonFileTool.isFileExsit(uninstallBatPath)) {
                AgentLifeCycleManager.uninstall(false, oldInstallPath, true, false);
            } else {
                CommonFileTool.deleteFile(userConfig);
            }
            return;
        }
        CommonFileTool.deleteFile(userConfig);
    }

    private void killOldAgentProcess(String oldInstallPath) {
        // 反斜杠需转义后再用于进程匹配
        oldInstallPath = (oldInstallPath + File.separator).replace("\\", "\\\\");
        if (OSUtils.isWindowsOS()) {
            // On Windows, three executable names are searched for the path, and elsewhere only
            // java.
            ProcessUtils.killProcess("javaw.exe", oldInstallPath);
            ProcessUtils.killProcess("RPAAgent.exe", oldInstallPath);
            ProcessUtils.killProcess("java.exe", oldInstallPath);
        } else {
            ProcessUtils.killProcess("java", oldInstallPath);
        }
    }

    private void showInstallGuide() {
        CustomStage installStage = StageManager.getInstallStage();
        installStage.init();
        installStage.show();
    }
}
