/*
 * Installs the agent from its unpacked install directory. install() copies configuration to the
 * user's home, restores or creates root key material, prepares the components for the chosen agent
 * type, restores backed-up data and writes initial settings. It then copies the install directory
 * to the target path and, on Windows, runs a registry script. All state is static: installPath is
 * set by install() and read by the later path-building methods, while isOldSettingExist and
 * oldProperties describe a backup of a previous installation and decide whether keys,
 * configuration and data are restored or created fresh. The other public methods are standalone
 * checks and helpers, such as path validation, the language dialog and shortcut creation.
 */
package com.huawei.mateinfo.agent.gui.controller.install;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.ClientRelativePaths;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.service.robot.PluginService;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.FileSecurityException;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.common.utils.PropertiesUtil;
import com.huawei.mateinfo.webservice.https.HttpsInitializer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import javafx.scene.control.ChoiceDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安装管理类
 *
 */
public class InstallManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallManager.class);

    /**
     * Stays null until showSelectLanguageDialog records a choice; a cancelled dialog leaves the
     * earlier value, which saveInitialProperties then passes to ResourceHelper.switchLanguage.
     */
    private static String selectedLanguage;

    // set robot.zip size limit to 800M
    private static final long TOTAL_FILE_SIZE_LIMIT = 800 * 1024 * 1024L;
    /**
     * Per-entry cap for the Robot.zip extraction, 100 MiB, used alongside the 800 MiB total and
     * FILE_COUNT_LIMIT entries in unzipRobotAndInstall.
     */
    private static final long SINGLE_FILE_SIZE_LIMIT = 100 * 1024 * 1024L;
    /**
     * Starts as InstallPaths.INSTALL_DIR and is replaced by install(); methods called before
     * install() build their script paths from the default.
     */
    private static String installPath = InstallPaths.INSTALL_DIR;
    /**
     * Static initializers run in declaration order, so this must stay above oldProperties, whose
     * initializer reads it; reloadOldSettings repeats the same order.
     */
    private static boolean isOldSettingExist = isIsOldSettingExist();
    private static Properties oldProperties = getOldProperties();
    public static final int FILE_COUNT_LIMIT = 20000;

    public static String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * 安装
     *
     * @param agentType 代理类型
     * @throws IOException
     */
    public static void install(String agentType, String installPath) throws IOException {
        // An empty or null argument keeps the default directory, so copyToTargetPath later sees
        // equal paths and copies nothing.
        InstallManager.installPath = StringUtils.isEmpty(installPath) ? InstallPaths.INSTALL_DIR : installPath;
        InstallFrameController installController = ControllerManager.getController(InstallFrameController.class);
        // 复制配置文件到用户目录
        copyConfigToUserHome();
        copyAgentBat();
        installController.updateProgress(20);
        // 恢复或生成根密钥
        restoreOrGenerateRootEncrypt();
        installController.updateProgress(40);
        // 初始化证书
        CertificateManager.initAgentKeyStore();
        installController.updateProgress(60);
        prepareComponents(agentType);
        installController.updateProgress(70);
        HttpsInitializer.initialize();
        installController.updateProgress(80);
        // Must run before UserPaths.BACKUP_DIR_PATH is deleted on the next line, while the
        // backed-up database directory can still be read.
        restoreOldDataIfExist(agentType);
        CommonFileTool.deleteFile(UserPaths.BACKUP_DIR_PATH);
        // 存储初始配置
        saveInitialProperties(agentType);
        // Runs after all components are unpacked and settings are saved; writeRegistry then
        // resolves its script under installPath, which this copy fills when it differs from
        // INSTALL_DIR.
        copyToTargetPath();
        // 写注册表
        if (OSUtils.isWindowsOS()) {
            writeRegistry();
        }
        installController.updateProgress(100);
        AuditLogService.log("Finish installment", "", "", "success");
    }


    private static void restoreOrGenerateRootEncrypt() throws IOException {
        // With a backup, the saved encrypt directory itself is placed inside AGENT_CONFIG_DIR,
        // keeping the old root material so values encrypted earlier stay readable. Without one,
        // fresh root material is created and a random keystore password is stored under
        // rpa.jks.password.
        if (isOldSettingExist) {
            FileUtils.copyDirectoryToDirectory(CommonFileTool.newFile(UserPaths.BACKUP_ENCRYPT_PATH),
                    CommonFileTool.newFile(InstallPaths.AGENT_CONFIG_DIR));
        } else {
            SecureFacade.initialOrRotate(InstallPaths.AGENT_ENCRYPT_ROOT_DIR);
            String password = PasswordUtil.generateRandomPassword();
            RPAConfiguration.updateEncryptConfig("rpa.jks.password", password);
        }
    }

    private static void restoreOldDataIfExist(String agentType) throws IOException {
        if (!isOldSettingExist) {
            return;
        }
        // agent类型改变不恢复旧数据
        if (isAgentTypeChanged(agentType)) {
            return;
        }
        File dbDir = CommonFileTool.newFile(UserPaths.BACKUP_DB_PATH);
        if (dbDir.exists()) {
            FileUtils.copyDirectoryToDirectory(CommonFileTool.newFile(UserPaths.BACKUP_DB_PATH),
                    CommonFileTool.newFile(InstallPaths.AGENT_DIR));
        }
    }

    private static void prepareComponents(String agentType) {
        // Executor installs create the process folders, drop the RDP directory and unpack
        // Robot.zip; every other type drops Robot.zip and unpacks the RDP archive instead.
        if (StringUtils.equalsIgnoreCase(agentType, AgentType.EXECUTOR.getKey())) {
            generateProcedureDir();
            CommonFileTool.deleteFile(CommonFileTool.newFile(InstallPaths.AGENT_RDP_DIR_PATH));
            unzipRobotAndInstall();
        } else {
            CommonFileTool.deleteFile(CommonFileTool.newFile(InstallPaths.ROBOT_ZIP_PATH));
            unzipFreeRdp();
        }
    }

    private static void copyToTargetPath() {
        // Nothing to do when the target equals INSTALL_DIR, because the components were already
        // unpacked there.
        if (StringUtils.equals(InstallPaths.INSTALL_DIR, installPath)) {
            return;
        }
        // Robot.zip is skipped by name; executor installs delete it after unpacking, and other
        // types delete it in prepareComponents, so this only matters if it is still present.
        List<String> exclusiveFiles = Collections.singletonList("Robot.zip");
        File[] files = CommonFileTool.newFile(InstallPaths.INSTALL_DIR).listFiles();
        // listFiles returns null when INSTALL_DIR is missing or unreadable; in that case nothing
        // is copied and no error is raised.
        if (Objects.isNull(files)) {
            return;
        }
        Arrays.stream(files).filter(file -> !exclusiveFiles.contains(file.getName())).forEach(file -> {
            File destFile = CommonFileTool.newFile(installPath, file.getName());
            try {
                if (file.isFile()) {
                    FileUtils.copyFile(file, destFile);
                } else {
                    FileUtils.copyDirectory(file, destFile);
                }
            } catch (IOException e) {
                // The lambda cannot throw IOException, so failures are rethrown unchecked and stop
                // the remaining copies.
                throw new AgentRuntimeException("Failed to copy file to target path", e);
            }
        });
    }

    /**
     * 增加安装快捷方式和启动项
     *
     * @param createDesktopLink createdesktopLink
     * @param addStartMenu      addStartMenu
     * @param autoStart         开机自启
     * @throws IOException
     * @throws InterruptedException
     */
    public static void addRegistryAndShortcuts(boolean createDesktopLink, boolean addStartMenu, boolean autoStart)
            throws IOException, InterruptedException {
        // Existing links are removed first, so re-running with different choices leaves only the
        // requested shortcuts.
        AgentLifeCycleManager.removeLinkFilesIfExist();
        // 创建桌面和开始菜单快捷方式
        if (createDesktopLink || addStartMenu) {
            AgentLifeCycleManager.createShortcut(createDesktopLink, addStartMenu);
        }
        // 设置开机启动
        if (autoStart) {
            AgentLifeCycleManager.setAutoStart();
        }
    }

    private static void changeFilePermission() throws IOException, InterruptedException {
        String robotPythonPath = installPath + File.separator + ClientRelativePaths.PYTHON_EXE_PATH;
        // Grants execute permission on the unpacked Python executable on non-Windows systems; the
        // trailing %s is paired with a one-element list holding an empty string, the same pattern
        // used for the other script calls.
        List<String> cmd = Arrays.asList("chmod", "a+x", robotPythonPath + "%s");
        ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(""));
    }

    /**
     * 安装机器人插件
     */
    public static void installRobotPlugins() {
        String robotPythonPath = installPath + File.separator + ClientRelativePaths.PYTHON_EXE_PATH;
        String installPycPath = installPath + File.separator + ClientRelativePaths.PLUGIN_INSTALL_PYC_PATH;
        String robotDirPath = installPath + File.separator + "Robot";
        // The Python executable runs the plugin install script, with the Robot directory as
        // working directory; on Windows a --dest argument points at the user plugin register path.
        List<String> cmd = new ArrayList<>(Arrays.asList(robotPythonPath, installPycPath));
        if (OSUtils.isWindowsOS()) {
            cmd.addAll(Arrays.asList("--dest", UserPaths.PLUGIN_REGISTER_PATH));
        }
        // 使用placeholder传参
        cmd.add("%s");
        LOGGER.info("Begin to install robot plugins.");
        try {
            List<String> installResult = ProcessUtils.executeCmdWithReturn(
                    cmd, Collections.singletonList(""), robotDirPath);
            for (String line : installResult) {
                LOGGER.info(line);
            }
        } catch (InterruptedException | IOException e) {
            // Failures are only logged, so install() continues and finishes even when plugins
            // could not be installed.
            LOGGER.info("Failed to install robot plugins", e);
        }
    }

    private static void saveInitialProperties(String agentType) {
        // The accepted privacy statement version from the install window is stored as
        // rpa.agent.privacyAccepted.
        int statementVersion = ControllerManager.getController(InstallFrameController.class).getStatementVersion();
        RPAConfiguration.updateConfig("rpa.agent.privacyAccepted", statementVersion);
        RPAConfiguration.updateConfig("rpa.agent.boot.path", installPath);
        RPAConfiguration.updateConfig("rpa.agent.first.time.boot", "true");
        ResourceHelper.switchLanguage(selectedLanguage);
        RPAConfiguration.updateConfig("rpa.agent.type", agentType);
        RPAConfiguration.saveAgentUuid();
        // A fresh install defaults to user login; with a backup, the login type restored by
        // copyConfigToUserHome is kept.
        if (!isOldSettingExist) {
            RPAConfiguration.updateConfig("rpa.login.type", LoginType.USER_LOGIN.getType());
        }
    }

    private static void writeRegistry() throws IOException {
        String writeRegistryBat = installPath + File.separator + "bin"
                + File.separator + "write_registry.bat";
        // The script path comes from installPath, so it relies on copyToTargetPath having placed
        // bin there when the target differs. It is started without waiting for its output.
        List<String> cmd = Collections.singletonList(writeRegistryBat + " %s");
        ProcessUtils.executeCmdWithoutReturn(cmd, Collections.singletonList(""));
    }

    private static void copyConfigToUserHome() throws IOException {
        File oldConfig = CommonFileTool.newFile(InstallPaths.AGENT_CONFIG_DIR);
        File userConfig = CommonFileTool.newFile(UserPaths.AGENT_CONFIG_DIR);
        // Installed defaults are copied first and the backup configuration second, so on matching
        // file names the previous installation's settings win.
        FileUtils.copyDirectory(oldConfig, userConfig);
        if (isOldSettingExist) {
            FileUtils.copyDirectory(CommonFileTool.newFile(UserPaths.BACKUP_CONFIG_PATH), userConfig);
        }
        // 更新配置
        RPAConfiguration.refreshProp();
    }

    private static void copyAgentBat() throws IOException {
        File agentBat = CommonFileTool.newFile(InstallPaths.BIN_PATH, RPAConstants.START_SCRIPT_NAME);
        // The start script moves from bin to the install root, creating the directory if needed,
        // and the installer script there is deleted so the installed tree no longer contains it.
        FileUtils.moveFileToDirectory(agentBat, CommonFileTool.newFile(InstallPaths.INSTALL_DIR), true);
        File installBat = CommonFileTool.newFile(InstallPaths.INSTALL_DIR, RPAConstants.INSTALL_SCRIPT_NAME);
        CommonFileTool.deleteFile(installBat);
    }

    private static void generateProcedureDir() {
        // 流程目录
        CommonFileTool.createDirectories(UserPaths.ROBOT_PROCESSES_DIR);
        // 流程定时扫描目录
        CommonFileTool.createDirectories(UserPaths.DEFAULT_PROCEDURE_SCAN_DIR);
    }

    /**
     * 选择语言
     * @return 语言
     */
    public static String showSelectLanguageDialog() {
        // The first entry is preselected, so pressing OK without changing it returns that option.
        List<String> languages = Arrays.asList("简体中文", "English");
        ChoiceDialog<String> dialog = new ChoiceDialog<>("简体中文", languages);
        GUIUtils.setWindowIcon(dialog.getDialogPane().getScene().getWindow());
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefWidth(300);
        dialog.getDialogPane().setGraphic(null);
        dialog.setTitle(ResourceHelper.getString("rpa.title.agent.product.name"));
        dialog.setHeaderText(ResourceHelper.getString("install.dialog.select.language"));
        Optional<String> result = dialog.showAndWait();
        // Only a confirmed choice updates selectedLanguage; the return value is the last confirmed
        // choice, or null if none was ever made.
        result.ifPresent(language -> selectedLanguage = language);
        return selectedLanguage;
    }

    /**
     * unzip robot
     */
    public static void unzipRobotAndInstall() {
        // A missing Robot.zip is not an error; the method simply returns and no robot components
        // are installed.
        if (!checkRobotZipExist()) {
            return;
        }
        try {
            // Extraction goes straight into installPath and is bounded by 800 MiB in total, 100
            // MiB per entry and 20000 entries; the archive is deleted only after unpacking
            // succeeds.
            CommonFileTool.unzip(CommonFileTool.newFile(InstallPaths.ROBOT_ZIP_PATH),
                CommonFileTool.newFile(installPath), TOTAL_FILE_SIZE_LIMIT, SINGLE_FILE_SIZE_LIMIT, FILE_COUNT_LIMIT);

            CommonFileTool.deleteFile(InstallPaths.ROBOT_ZIP_PATH);
            if (OSUtils.isWindowsOS()) {
                installChromePlugin();
                // 安装VC++(这里是异步的，在后台安装)
                installVCIfNeed(true);
            } else {
                changeFilePermission();
            }
            installRobotPlugins();
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed to unzip Robot.zip file" + " Exception:" + e);
            // Unpacking or permission failures are rethrown unchecked, which aborts install()
            // before the later steps run.
            throw new AgentRuntimeException("Failed to unzip Robot.zip file Exception:", e);
        }
    }

    /**
     * install chrome plugin
     */
    private static void installChromePlugin() {
        String installBatPath = installPath + File.separator + ClientRelativePaths.CHROME_PLUGIN_INSTALL_BAT_PATH;
        PluginService.installChromePlugin(installBatPath);
    }

    /**
     * unzip freerdp
     */
    private static void unzipFreeRdp() {
        // The archive is read from the default RDP directory, but its contents go to the RDP
        // directory under installPath, so non-default targets receive the executables directly.
        String freeRdpZipPath = InstallPaths.AGENT_RDP_DIR_PATH + File.separator + "wfreerdp.zip";
        String rdpExeDir = installPath + File.separator + AgentRelativePaths.AGENT_RDP_DIR;
        try {
            CommonFileTool.unzip(freeRdpZipPath, rdpExeDir);
        } catch (IOException | FileSecurityException e) {
            throw new AgentRuntimeException("install.error.freerdp.unzip.failed", e);
        }
    }

    /**
     * check robot.zip exist or not
     */
    private static boolean checkRobotZipExist() {
        File robotRootZip = CommonFileTool.newFile(InstallPaths.ROBOT_ZIP_PATH);
        return robotRootZip.exists();
    }

    /**
     * 安装vc++，isAsync决定是否异步执行
     */
    public static void installVCIfNeed(boolean isAsync) {
        if (isVCInstalled()) {
            return;
        }
        // Skips the installer when the check script reports it is already present; a failed check
        // counts as not installed and leads to running the installer.
        String vcInstallPath = installPath + File.separator + ClientRelativePaths.VC_INSTALL_BAT_PATH;
        List<String> command = Collections.singletonList(vcInstallPath + " %s");
        try {
            // Asynchronous mode starts the script without collecting its output; synchronous mode
            // collects the output, which is then ignored.
            if (isAsync) {
                ProcessUtils.executeCmdWithoutReturn(command, Collections.singletonList(""));
            } else {
                ProcessUtils.executeCmdWithReturn(command, Collections.singletonList(""));
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed execute check_vc.bat", e);
        }
    }

    /**
     * 检查vc是否安装
     */
    public static boolean isVCInstalled() {
        String vcCheckBatPath = installPath + File.separator + ClientRelativePaths.VC_CHECK_BAT_PATH;
        List<String> cmd = Collections.singletonList(vcCheckBatPath + " %s");
        try {
            List<String> result = ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(""));
            // Only an output line starting with the quoted word "installed", quotes included,
            // counts as installed; an empty output gives false.
            return result.stream().anyMatch(s -> s.startsWith("\"installed\""));
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed to check vc install status.", e);
            return false;
        }
    }

    /**
     * 检查安装路径是否合法
     *
     * @param installPath 安装路径
     * @throws AgentRuntimeException 异常
     */
    public static void checkInstallPath(String installPath) {
        if (!InstallPaths.isInstallPathLegal(installPath)) {
            throw new AgentRuntimeException("install.error.path.not.allowed");
        }
        File installDir = CommonFileTool.newFile(installPath);
        // For the default path, the ProgramFiles directory named by the environment must be
        // writable. Any other path passes if it does not exist yet, and fails only if it exists
        // and is not writable.
        if (installPath.equals(InstallPaths.DEFAULT_INSTALL_PATH)) {
            File programFileDir = CommonFileTool.newFile(System.getenv("ProgramFiles"));
            if (!Files.isWritable(programFileDir.toPath())) {
                throw new AgentRuntimeException("install.error.dir.without.permission");
            }
        } else if (installDir.exists() && !Files.isWritable(installDir.toPath())) {
            throw new AgentRuntimeException("install.error.dir.without.permission");
        }
    }

    /**
     * 检查安装目录是否为空
     *
     * @param path 路径
     */
    public static void checkDirEmpty(String path) {
        File dir = CommonFileTool.newFile(path);
        if (!dir.exists()) {
            return;
        }
        File[] childFiles = dir.listFiles();
        // A null listing, from a path that is not a directory or cannot be read, passes the check
        // like an empty directory.
        if (Objects.nonNull(childFiles) && childFiles.length > 0) {
            throw new AgentRuntimeException("install.error.path.not.empty");
        }
    }

    /**
     * 移除安装临时目录
     */
    public static void removeTempInstallDir() {
        if (!OSUtils.isWindowsOS()) {
            return;
        }
        // cmd /c start /b launches the cleanup script from BIN_PATH without waiting, so it can
        // keep running after this call returns; non-Windows systems skip this.
        List<String> cmd = Arrays.asList(
                "cmd", "/c", "start", "/b", "del_temp_install_dir.bat" + "%s");
        try {
            ProcessUtils.executeCmdWithoutReturn(cmd, Collections.singletonList(""),
                    InstallPaths.BIN_PATH);
        } catch (IOException e) {
            LOGGER.error("Failed to remove temp install dir", e);
        }
    }

    private static boolean isIsOldSettingExist() {
        String oldProperties = UserPaths.BACKUP_CONFIG_PATH + File.separator + "rpa.properties";
        String oldEncrypt = UserPaths.BACKUP_AGENT_PATH + File.separator + "config" + File.separator + "encrypt";
        // A backup counts only when both the saved rpa.properties file and the saved encrypt
        // directory exist; either one alone is treated as a fresh install.
        return CommonFileTool.isFileExsit(oldProperties) && CommonFileTool.newFile(oldEncrypt).exists();
    }

    public static String getInstallPath() {
        return installPath;
    }

    public static String getDefaultInstallPath() {
        // Returns an empty string when there is no backup or the backup has no
        // rpa.agent.boot.path, so callers can treat "" as no suggestion.
        if (!isOldSettingExist) {
            return "";
        }
        String oldPropertiesFile = UserPaths.BACKUP_CONFIG_PATH + File.separator + "rpa.properties";
        Properties properties = PropertiesUtil.load(CommonFileTool.newFile(oldPropertiesFile));
        String oldInstallPath = properties.getProperty("rpa.agent.boot.path");
        return StringUtils.isEmpty(oldInstallPath) ? "" : oldInstallPath;
    }

    private static Properties getOldProperties() {
        if (isOldSettingExist) {
            String oldPropertiesFile = UserPaths.BACKUP_CONFIG_PATH + File.separator + "rpa.properties";
            return PropertiesUtil.load(CommonFileTool.newFile(oldPropertiesFile));
        }
        return new Properties();
    }

    public static boolean isAgentTypeChanged(String chosenType) {
        if (!isOldSettingExist) {
            return false;
        }
        // String.valueOf turns a missing key into "null", so a backup without rpa.agent.type
        // reports a change for any chosen type except "null".
        String oldAgentType = String.valueOf(oldProperties.get("rpa.agent.type"));
        return !StringUtils.equalsIgnoreCase(oldAgentType, chosenType);
    }

    public static void reloadOldSettings() {
        // Called when the backup location may have changed after class loading; recomputes the
        // flag before the properties, in the order the static fields need.
        InstallManager.isOldSettingExist = isIsOldSettingExist();
        InstallManager.oldProperties = getOldProperties();
    }

    public static boolean isInstalled() {
        // Installation is judged only by the presence of the user-home configuration file.
        return CommonFileTool.newFile(UserPaths.AGENT_CONFIG_FILE).exists();
    }

    public static boolean isPathAcquireAdminAccessOnC(String installPath) {
        // The drive check is case-sensitive, so "c:\..." returns false. "C:\Tools\x" returns true,
        // while a path under user.home such as "C:\Users\a\x" returns false.
        if (!StringUtils.startsWith(installPath, "C:")) {
            return false;
        }
        return !StringUtils.startsWithIgnoreCase(installPath, System.getProperty("user.home"));
    }
}
