/*
 * Controls the agent's lifecycle: connecting and disconnecting through Bootstrap and the shared
 * ClientStatusManager instance, exiting the process, and launching scripts for start, auto-start,
 * shortcuts, uninstall and upgrade. Each script launch builds a command list containing %s
 * placeholders and a params list with one value per placeholder, then hands both and a working
 * directory to ProcessUtils. start and uninstall pick cmd on Windows and bash elsewhere. The
 * private execute helper runs a script from the bin directory and only logs failures, while
 * uninstall wraps them in AgentRuntimeException and the other launchers declare their checked
 * exceptions to the caller.
 */
package com.huawei.mateinfo.agent;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.AgentMain;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.login.GamResponseHandler;
import com.huawei.mateinfo.agent.service.login.LoginLifeCycleManager;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AgentLifeCycleManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentLifeCycleManager.class);

    private static final String UPGRADE_BAT_NAME = "prepare_upgrade.bat";

    private static final String SET_AUTO_START_BAT_NAME = "set_auto_start.bat";

    private static final String CREATE_SHORTCUT_SCRIPT_NAME = "create_shortcut" + RPAConstants.SCRIPT_SUFFIX;

    private static final String REMOVE_LINK_FILE_BAT_NAME = "remove_link_files.bat";

    /**
     * Resolved once when the class loads, and BIN_PATH is derived from it; uninstall takes its own
     * installPath argument instead of using this value.
     */
    private static final String INSTALL_PATH = InstallManager.getInstallPath();

    private static final String BIN_PATH = INSTALL_PATH + File.separator + "bin";

    public static void disconnect() {
        // The status is read before Bootstrap.stop and doOffline run, because doOffline takes the
        // client offline; logout and stopping the GamResponseHandler retries then happen only if
        // the connection was online when disconnect was called.
        boolean isOnline = ClientStatusManager.getInstance().isConnOnline();
        Bootstrap.stop();
        ClientStatusManager.getInstance().doOffline();
        if (isOnline) {
            LoginLifeCycleManager.logout(null);
            GamResponseHandler.stopRetry();
        }
    }

    public static void connect() {
        Bootstrap.start();

    }

    /**
     * starts the agent as a separate process
     */
    public static void start() throws IOException {
        List<String> command = new ArrayList<>();
        if (OSUtils.isWindowsOS()) {
            command.addAll(Arrays.asList("cmd", "/c", "start", "/b"));
        } else {
            command.add("bash");
        }

        // The single %s is paired with the one empty-string param, so the start script runs with
        // no arguments; on Windows, start /b launches it in the background without opening a new
        // console window.
        command.add(RPAConstants.START_SCRIPT_NAME + "%s");
        List<String> params = Collections.singletonList("");
        ProcessUtils.executeCmdWithoutReturn(command, params, INSTALL_PATH);
    }

    /**
     * set agent as auto start
     */
    public static void setAutoStart() throws IOException {
        if (OSUtils.isWindowsOS()) {
            execute(SET_AUTO_START_BAT_NAME);

        } else {
            // On non-Windows systems, auto-start works by copying the .desktop launcher from the
            // install directory into the user's ~/.config/autostart folder.
            final String startFilePath = InstallPaths.INSTALL_DIR + File.separator + "WeAutomate Assistant" + ".desktop";
            final String autoStartDir = System.getProperty("user.home") + File.separator
                    + ".config" + File.separator
                    + "autostart";
            FileUtils.copyFileToDirectory(CommonFileTool.newFile(startFilePath), CommonFileTool.newFile(autoStartDir));
        }
    }

    /**
     * create shortcut for manual start/stop agent
     */
    public static void createShortcut(boolean createDesktopLink, boolean addStartMenu) throws IOException, InterruptedException {
        List<String> cmd = new LinkedList<>(ProcessUtils.getPlatformExecCmd());
        // The two %s placeholders take the two booleans as text, so createShortcut(true, false)
        // passes "true" then "false" to the script, run from BIN_PATH.
        cmd.addAll(Arrays.asList(CREATE_SHORTCUT_SCRIPT_NAME, "%s", "%s"));
        List<String> params = Arrays.asList(String.valueOf(createDesktopLink), String.valueOf(addStartMenu));
        ProcessUtils.executeCmdWithReturn(cmd, params, BIN_PATH);
    }

    /**
     * remove created shortcut files for start/stop agent
     */
    public static void removeLinkFilesIfExist() {
        // Only Windows has a removal script here; on other systems this method does nothing.
        if (OSUtils.isWindowsOS()) {
            execute(REMOVE_LINK_FILE_BAT_NAME);
        }
    }

    public static void uninstall(boolean isAsync, final String installPath, final boolean deleteLogs,
            final boolean deleteSettings) {
        List<String> command = new ArrayList<>();
        if (OSUtils.isWindowsOS()) {
            command.addAll(Arrays.asList("cmd", "/c", "start"));
        } else {
            command.add("bash");
        }

        // deleteLogs and deleteSettings fill the two placeholders as "true" or "false", in that
        // order.
        command.addAll(Arrays.asList(RPAConstants.UNINSTALL_SCRIPT_NAME, "%s", "%s"));
        List<String> params = Arrays.asList(Boolean.toString(deleteLogs), Boolean.toString(deleteSettings));

        try {
            // isAsync chooses executeCmdWithoutReturn rather than executeCmdWithReturn; either way
            // the script runs from the bin folder of the given installPath.
            if (isAsync) {
                ProcessUtils.executeCmdWithoutReturn(command, params, installPath + File.separator + "bin");
            } else {
                ProcessUtils.executeCmdWithReturn(command, params, installPath + File.separator + "bin");
            }
        } catch (IOException | InterruptedException e) {
            throw new AgentRuntimeException("Failed to execute uninstall bat", e);
        }
    }

    /**
     * Exit agent
     */
    public static void exit() {
        // The exit status must be saved before disconnect, because disconnect calls doOffline;
        // saving afterwards would record "offline" even when the agent was online.
        saveExitStatus();

        disconnect();
        //remove the tray icon from tray
        AgentMain.removeSystemTray();
        AuditLogService.log("Exit process", "AntRobot Assistant", "", "");
        ProcessUtils.killCurrentProcess();
    }

    private static void saveExitStatus() {
        final String exitStatus = ClientStatusManager.getInstance().isConnOnline() ? "online" : "offline";
        RPAConfiguration.updateConfig("rpa.agent.exit.status", exitStatus);
    }

    public static void upgrade() throws IOException {
        // Upgrade always goes through cmd, with the script name as the param for the single %s,
        // and it runs from InstallPaths.BIN_PATH rather than this class's BIN_PATH.
        List<String> command = Arrays.asList("cmd", "/c", "start", "%s");
        List<String> params = Collections.singletonList(UPGRADE_BAT_NAME);
        String agentNewBinDir = InstallPaths.BIN_PATH;
        ProcessUtils.executeCmdWithoutReturn(command, params, agentNewBinDir);
    }

    private static void execute(String executeFile, boolean isAsync) {
        LOGGER.info("Agent execute {}", executeFile);
        // Failures are logged and not rethrown, so callers such as setAutoStart and
        // removeLinkFilesIfExist never see a failed script as an exception.
        try {
            List<String> params = Collections.singletonList(executeFile);
            List<String> command = Arrays.asList("cmd", "/c", "%s");
            if (isAsync) {
                ProcessUtils.executeCmdWithoutReturn(command, params, BIN_PATH);
            } else {
                ProcessUtils.executeCmdWithReturn(command, params, BIN_PATH);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error(" An error occurred during the execute " + executeFile);
        }
    }

    /**
     * The one-argument form always runs the script synchronously.
     */
    private static void execute(String executeFile) {
        execute(executeFile, false);
    }
}
