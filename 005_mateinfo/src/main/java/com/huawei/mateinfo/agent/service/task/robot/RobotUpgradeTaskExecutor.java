/*
 * Replaces the installed robot runtime with a downloaded package and restores the previous one if
 * anything fails. changedRobot skips the work when the requested version already matches the
 * configured one. Otherwise doChange stops the robot and chromedriver processes and renames the
 * Robot, public, python, plugin_package and plugin_register folders to _copy backups. It then
 * fetches and unzips Robot.zip into the install directory and carries the old license over. On an
 * exception rollBackRobot moves the backups back, and afterChanged then drops leftover backups and
 * the zip in either case.
 */
package com.huawei.mateinfo.agent.service.task.robot;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 真正执行升级的类
 */
public class RobotUpgradeTaskExecutor extends CommonTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(RobotUpgradeTaskExecutor.class);
    private static final RobotUpgradeTaskExecutor INSTANCE = new RobotUpgradeTaskExecutor();
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long TOTAL_FILE_SIZE_LIMIT = 500 * 1024 * 1024; // 总大小不超过500MB
    private static final long SINGLE_FILE_SIZE_LIMIT = 100 * 1024 * 1024; // 单个文件的大小不超过100MB

    /**
     * Every path below is fixed relative to the install directory when the singleton is built;
     * each live folder has a matching _copy path used by doChange, rollBackRobot and
     * removeRobotBackup.
     */
    private String bootPath = InstallPaths.INSTALL_DIR; // Robot同级目录
    private Path oldLicensePath = Paths.get(bootPath, "Robot_copy", "cfg", "license"); // 旧license目录
    private Path newLicensePath = Paths.get(bootPath, "Robot", "cfg", "license"); // 新license目录
    private Path cfgPath = Paths.get(bootPath, "Robot", "cfg"); // cfg目录
    private Path robotPath = Paths.get(bootPath, "Robot");
    private Path robotCopyPath = Paths.get(bootPath, "Robot_copy");
    private Path robotPublicPath = Paths.get(bootPath, "public");
    private Path robotPublicCopyPath = Paths.get(bootPath, "public_copy");
    private Path robotPythonPath = Paths.get(bootPath, "python");
    private Path robotPythonCopyPath = Paths.get(bootPath, "python_copy");
    private Path pluginPackagePath = Paths.get(bootPath, "plugin_package");
    private Path pluginPackageCopyPath = Paths.get(bootPath, "plugin_package_copy");
    private Path pluginRegisterPath = Paths.get(bootPath, "plugin_register");
    private Path pluginRegisterCopyPath = Paths.get(bootPath, "plugin_register_copy");
    private Path robotZipPath = Paths.get(bootPath, "Robot.zip");

    public static RobotUpgradeTaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        return changedRobot(taskInfo);
    }

    /**
     * On failure the rollback runs before afterChanged, so the backups are back in place by then
     * and only the zip is removed.
     */
    public TaskExcResult changedRobot(TaskInfo taskInfo) {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        TaskExtendInfo taskExtendInfo = taskInfo.getTaskExtendInfo();
        String attachmentId = taskExtendInfo.getAttachmentId();
        String version = taskExtendInfo.getVersion();

        // Case-insensitive match; this early return also skips afterChanged, since nothing has
        // been moved or downloaded yet.
        if (isVersionSame(version)) {
            setTaskResult(taskResult, "success", null, null);
            LOGGER.warn("The robot version is the same, no need to change.");
            return taskResult;
        }

        try {
            doChange(attachmentId);
            setTaskResult(taskResult, "success", null, null);
            LOGGER.info("Changed robot success.");
        } catch (Exception e) {
            LOGGER.error("Change robot error", e);
            rollBackRobot();
            String errorMsg = "An error occurred during the change! if your executor can not work properly, " +
                "please roll back robot package manually!";
            setTaskResult(taskResult, "failed", errorMsg, TaskResultMessage.getKeyByMessage(errorMsg));
            return taskResult;
        } finally {
            afterChanged();
        }
        return taskResult;
    }

    public void doChange(String attachmentId) throws IOException {
        ProcedureExecuteService.getInstance().killRobotProcess();
        ProcessUtils.killProcessByName("chromedriver.exe");
        ThreadUtils.sleep(5000);
        // Old backups must go first, because Files.move without options throws
        // FileAlreadyExistsException when the _copy target already exists.
        removeRobotBackup();
        // Folders are renamed, not copied, so each live location stays empty until the unzip
        // refills it; a folder that is absent gets no backup.
        if (Files.exists(robotPath)) {
            Files.move(robotPath, robotCopyPath);
        }
        if (Files.exists(robotPublicPath)) {
            Files.move(robotPublicPath, robotPublicCopyPath);
        }
        if (Files.exists(robotPythonPath)) {
            Files.move(robotPythonPath, robotPythonCopyPath);
        }
        if (Files.exists(pluginPackagePath)) {
            Files.move(pluginPackagePath, pluginPackageCopyPath);
        }
        if (Files.exists(pluginRegisterPath)) {
            Files.move(pluginRegisterPath, pluginRegisterCopyPath);
        }
        // A Robot.zip already in place is reused without downloading; afterChanged deletes it
        // after every attempt that reaches the try block.
        if (!robotZipPath.toFile().exists()){
            String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(null, attachmentId, Folder.ROBOT_FOLDER.getFolderName());
            AgentHttpClientFactory.getHttpClient().downloadByGet(url, robotZipPath.toString());
        }
        File bootDir = CommonFileTool.newFile(bootPath);
        // The two byte limits cap the extracted size at 500 MB in total and 100 MB per file.
        CommonFileTool.unzip(robotZipPath.toFile(), bootDir, TOTAL_FILE_SIZE_LIMIT, SINGLE_FILE_SIZE_LIMIT, 15000);
        // Unzipping keeps no file modes, so the interpreter is made executable again, as the installer does.
        CommonFileTool.newFile(InstallPaths.ROBOT_PYTHON_PATH).setExecutable(true, false);
        // Order matters: Robot/cfg/license is first replaced by the one from Robot_copy, then that
        // old directory is also copied to the LicenseUtils location when it holds .bin files.
        copyLicenseFile();
        copyLicenseFileToNewDir();
    }

    /**
     * Deletes each _copy backup that exists and skips the missing ones.
     */
    private void removeRobotBackup() {
        if (Files.exists(robotCopyPath)) {
            CommonFileTool.deleteFile(robotCopyPath.toFile());
        }
        if (Files.exists(robotPublicCopyPath)) {
            CommonFileTool.deleteFile(robotPublicCopyPath.toFile());
        }
        if (Files.exists(robotPythonCopyPath)){
            CommonFileTool.deleteFile(robotPythonCopyPath.toFile());
        }
        if (Files.exists(pluginPackageCopyPath)) {
            CommonFileTool.deleteFile(pluginPackageCopyPath.toFile());
        }
        if (Files.exists(pluginRegisterCopyPath)) {
            CommonFileTool.deleteFile(pluginRegisterCopyPath.toFile());
        }
    }

    /**
     * For each backup present, the partly extracted live folder is deleted and the backup renamed
     * back. The first IOException stops the remaining restores and is only logged, so the caller
     * still reports the original failure.
     */
    public void rollBackRobot() {
        try {
            if (Files.exists(robotCopyPath)) {
                if (Files.exists(robotPath)) {
                    CommonFileTool.deleteFile(robotPath.toFile());
                }
                Files.move(robotCopyPath, robotPath);
            }
            if (Files.exists(robotPublicCopyPath)) {
                if (Files.exists(robotPublicPath)) {
                    CommonFileTool.deleteFile(robotPublicPath.toFile());
                }
                Files.move(robotPublicCopyPath, robotPublicPath);
            }
            if (Files.exists(robotPythonCopyPath)) {
                if (Files.exists(robotPythonPath)) {
                    CommonFileTool.deleteFile(robotPythonPath.toFile());
                }
                Files.move(robotPythonCopyPath, robotPythonPath);
            }
            if (Files.exists(pluginPackageCopyPath)) {
                if (Files.exists(pluginPackagePath)) {
                    CommonFileTool.deleteFile(pluginPackagePath.toFile());
                }
                Files.move(pluginPackageCopyPath, pluginPackagePath);
            }
            if (Files.exists(pluginRegisterCopyPath)) {
                if (Files.exists(pluginRegisterPath)) {
                    CommonFileTool.deleteFile(pluginRegisterPath.toFile());
                }
                Files.move(pluginRegisterCopyPath, pluginRegisterPath);
            }
        } catch (IOException e) {
            LOGGER.error("Roll back robot package failed! Please fall back manually!");
        }
    }

    /**
     * Backups are removed only when Robot_copy is a directory and Robot exists; after a rollback
     * has renamed Robot_copy away, only the zip is deleted.
     */
    public void afterChanged() {
        if (Files.exists(robotCopyPath) && Files.isDirectory(robotCopyPath) && Files.exists(robotPath)) {
            removeRobotBackup();
        }
        CommonFileTool.deleteFile(robotZipPath.toFile());
    }

    /**
     * A null or empty message or key leaves that field as it was, so a success result keeps its
     * earlier message and key.
     */
    private void setTaskResult(TaskExcResult taskResult, String result, String message, String messageKey) {
        taskResult.setResult(result);
        if (StringUtils.isNotEmpty(message)) {
            taskResult.setResultMsg(message);
        }
        if (StringUtils.isNotEmpty(messageKey)) {
            taskResult.setI18nKey(messageKey);
        }
    }

    /**
     * 拷贝license文件
     *
     * @throws IOException 复制license文件异常
     */
    private void copyLicenseFile() throws IOException {
        File oldLicenseDir = oldLicensePath.toFile();
        if (!oldLicenseDir.exists()){
            return;
        }
        File newLicenseDir = newLicensePath.toFile();
        File cfgDir = cfgPath.toFile();
        // The license shipped in the new package is deleted and the old directory is copied into
        // cfg, where it lands as cfg/license; with no old license, the package's own one stays.
        CommonFileTool.deleteFile(newLicenseDir);
        FileUtils.copyDirectoryToDirectory(oldLicenseDir, cfgDir);
    }

    /**
     * 旧license目录中含有bin文件时，将其拷贝到新的license目录位置
     *
     * @throws IOException 复制新版本license目录异常
     */
    private void copyLicenseFileToNewDir() throws IOException {

        File oldLicenseDir = oldLicensePath.toFile();
        if (!oldLicenseDir.exists()){
            // 旧license目录不存在
            return;
        }
        File[] fileList = oldLicenseDir.listFiles();

        // A directory without any .bin file is not copied anywhere.
        if (Stream.of(fileList).noneMatch(file -> file.getName().endsWith(".bin"))){
            // 没有bin文件,不是license文件夹
            return;
        }

        File newLicenseDir = CommonFileTool.newFile(LicenseUtils.getNewLicenseDir());
        if (newLicenseDir.exists()) {
            CommonFileTool.deleteFile(newLicenseDir);
        }
        // copyDirectoryToDirectory creates a folder named after the source, license, inside the
        // target's parent.
        FileUtils.copyDirectoryToDirectory(oldLicenseDir, newLicenseDir.getParentFile());
    }

    /**
     * 判断版本号是否一致
     *
     * @param version 新版本号
     * @return true/false
     */
    private boolean isVersionSame(String version) {
        // Two nulls count as equal, so a missing requested version matches a missing configured
        // version.
        return StringUtils.equalsIgnoreCase(version, RPAConfiguration.getRobotVersion());
    }
}
