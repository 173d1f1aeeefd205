/*
 * Entry point of the agent GUI. Startup runs in a fixed order: create the tray icon, show a
 * "starting" balloon, build the Spring context, verify the agent UUID, then initialise the main
 * and settings stages and start the embedded web server. After that, afterStarted records the
 * install path, either connects in the background or shows the main window, and cleans up leftover
 * temporary directories on a worker thread. The tray icon and the two stages are static fields
 * shared with the tray menu listeners. Those listeners use mainStage and settingStage, which are
 * only assigned once the UUID check passes.
 */
package com.huawei.mateinfo.agent.gui;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.AgentConfiguration;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.webservice.WebServer;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class AgentMain extends AgentApplicationStarter {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentMain.class);

    /**
     * Assigned only in the successful branch of executeStart. It stays null if the UUID check
     * fails.
     */
    private static CustomStage settingStage;

    private static CustomStage mainStage;

    private static TrayIcon agentTrayIcon;

    @Override
    protected void doStart(Stage primaryStage) {
        executeStart();
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * agent gui startup
     */
    public static void executeStart() {
        // 初始化托盘
        showSystemTray();
        // 启动时显示消息
        showStartingMessage();
        // 初始化Application Context
        setContext(new AnnotationConfigApplicationContext(AgentConfiguration.class));
        // When the UUID does not match, only an alert is shown. The stages are not initialised and
        // the web server is not started, but the tray icon added earlier stays in place.
        if (!RPAConfiguration.checkAgentUuidMatch()) {
            GUIUtils.alertInfo(ResourceHelper.getString("install.message.agent.overwritten"));
        } else {
            mainStage = StageManager.getMainStage();
            mainStage.init();
            settingStage = StageManager.getSettingStage();
            settingStage.init();
            WebServer.startWebServer();
            afterStarted();
        }
    }

    private static void afterStarted() {
        updateAgentPath();
        // If the backgroundRun system property is "true", the window is never shown and a
        // connection is always attempted. Otherwise the window is shown, and a connection is
        // attempted only if the agent last exited while online.
        if (StringUtils.equals(System.getProperty("backgroundRun"), "true")) {
            executeAutoConnect();
        } else {
            mainStage.show();
            if (isExitWithOnlineStatus()) {
                executeAutoConnect();
            }
        }
        removeTempDirsIfExist();
    }

    private static void executeAutoConnect() {
        // 在单独线程里尝试连接
        ExecutorService executorService = AgentThreadTool.newSingleThreadPool("Auto-Connect");
        // The connection runs on its own single-thread pool so startup and the FX thread are not
        // blocked. A failed configuration check is logged and stops the attempt before connect or
        // the audit log entry.
        executorService.execute(() -> {
            // 先验证配置
            try {
                ConnectionSettingService.getInstance().checkConnection();
            } catch (Exception e) {
                LOGGER.error("Check connection failed.", e);
                return;
            }
            AgentLifeCycleManager.connect();
            AuditLogService.log("Background connect", "", "",
                    "Success");
        });
    }

    private static void showStartingMessage() {
        // This requires agentTrayIcon, so showSystemTray must run first. The title key is built
        // from the agent type, so type T reads "rpa.title.T.product.name".
        agentTrayIcon.displayMessage(ResourceHelper.getString(
                "rpa.title." + RPAConfiguration.getAgentType() + ".product.name"), ResourceHelper.getString("rpa.agent.starting"), TrayIcon.MessageType.INFO);
    }

    private static void showSystemTray() {
        // Implicit exit is turned off so that closing every window leaves the JavaFX runtime alive
        // and the tray stays usable. Exiting happens only through the tray's exit item.
        Platform.setImplicitExit(false);
        initSystemTray();
        addTrayItems();
        try {
            SystemTray.getSystemTray().add(agentTrayIcon);
        } catch (final AWTException ae) {
            // The failure is wrapped in an unchecked exception, which start's catch block passes
            // to ExceptionHandler.
            throw new AgentRuntimeException("Failed to show system tray.", ae);
        }
    }

    /**
     * 初始化托盘
     */
    private static void initSystemTray() {
        Image image = Toolkit.getDefaultToolkit().getImage(AgentMain.class.getResource("/img/logo/icon_ant_48.png"));
        agentTrayIcon = new TrayIcon(image);
        agentTrayIcon.setImageAutoSize(true);
        agentTrayIcon.setToolTip(ResourceHelper.getString(
                "rpa.title." + RPAConfiguration.getAgentType() + ".product.name"));
        agentTrayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only a double click with the left button opens the main window. Single clicks
                // and other buttons are ignored.
                if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
                    GUIUtils.showStageToFront(mainStage, false);
                }
            }
        });
    }

    private static void addTrayItems() {
        PopupMenu popupMenu = new PopupMenu();
        // 添加进程监控菜单项
        MenuItem itemProcessStage = new MenuItem(ResourceHelper.getString("tray.menu.item.showRobotsWindow"));
        itemProcessStage.addActionListener(event -> GUIUtils.showStageToFront(mainStage, false));
        popupMenu.add(itemProcessStage);
        MenuItem itemSettingsStage = new MenuItem(ResourceHelper.getString("tray.menu.item.showSettingsWindow"));
        itemSettingsStage.addActionListener(event -> GUIUtils.showStageToFront(settingStage));
        popupMenu.add(itemSettingsStage);

        MenuItem itemExit = new MenuItem(ResourceHelper.getString("tray.menu.item.exit"));
        // AWT menu listeners run on the AWT event thread, so the confirmation dialog is moved onto
        // the JavaFX thread. The agent exits only if the user confirms.
        itemExit.addActionListener(event -> Platform.runLater(() -> {
            boolean isConfirm = GUIUtils.alertQuery(
                    ResourceHelper.getString("exit." + RPAConfiguration.getAgentType() + ".query"));
            if (isConfirm) {
                AgentLifeCycleManager.exit();
            }
        }));
        popupMenu.add(itemExit);
        agentTrayIcon.setPopupMenu(popupMenu);
    }

    public static void removeSystemTray() {
        SystemTray.getSystemTray().remove(agentTrayIcon);
    }

    public static void reloadSystemTray() {
        removeSystemTray();
        // showSystemTray builds a new TrayIcon and menu, so labels are read again from
        // ResourceHelper, for example after a language change.
        showSystemTray();
    }

    /**
     * 这边直接用安装目录作为Agent家目录，同时把当前目录写入到配置文件里
     */
    private static void updateAgentPath() {
        String agentBootPath = InstallPaths.INSTALL_DIR;
        RPAConfiguration.updateConfig("rpa.agent.boot.path", agentBootPath);
    }

    public static TrayIcon getAgentTrayIcon() {
        return agentTrayIcon;
    }

    private static boolean isExitWithOnlineStatus() {
        String exitStatusInConfig = RPAConfiguration.getString("rpa.agent.exit.status");
        // An "online" value in the configuration wins. If it is absent or anything else, the
        // status stored in the client status file decides.
        if (StringUtils.equals(exitStatusInConfig, "online")) {
            return true;
        } else {
            String exitStatusInFile = ClientStatusManager.getInstance().getStatusFromFile().getStatus();
            return StringUtils.equals(exitStatusInFile, "online");
        }
    }

    private static void removeTempDirsIfExist() {
        ExecutorService executorService = AgentThreadTool.newSingleThreadPool("remove-temp-dirs");
        executorService.execute(() -> {
            // After an upgrade (startScene "upgrade"), the upgrade staging and unzip directories
            // are removed. On any other start, the installer's temporary unzip directory is
            // removed only on the first boot.
            String startScene = System.getProperty("startScene");
            if (StringUtils.equals(startScene, "upgrade")) {
                File agentNewDir = CommonFileTool.newFile(InstallPaths.UPGRADE_AGENT_NEW);
                if (agentNewDir.exists()) {
                    CommonFileTool.deleteFile(agentNewDir);
                }
                File exeUnzipDir = CommonFileTool.newFile(InstallPaths.UPGRADE_EXE_UNZIP);
                if (exeUnzipDir.exists()) {
                    CommonFileTool.deleteFile(exeUnzipDir);
                }
            } else {
                if (StringUtils.equals(RPAConfiguration.getString("rpa.agent.first.time.boot"), "true")) {
                    File tempInstallDir = CommonFileTool.newFile(UserPaths.NSIS_TEMP_UNZIP_PATH);
                    if (tempInstallDir.exists()) {
                        CommonFileTool.deleteFile(tempInstallDir);
                    }
                    // The flag is set to false so that this cleanup runs just once, on the first
                    // normal start after installation.
                    RPAConfiguration.updateConfig("rpa.agent.first.time.boot", "false");
                }
            }
        });
    }
}
