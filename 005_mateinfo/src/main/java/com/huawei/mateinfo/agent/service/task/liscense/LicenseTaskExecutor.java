/*
 * Runs a license upgrade task on the agent. It checks that the task names a license attachment and
 * deletes every existing .bin license file from the install and user license directories. It then
 * downloads the new license through LicenseUtils and treats the upgrade as done only if a .bin
 * file now exists in the install license directory. Any failure is thrown as AgentRuntimeException
 * rather than returned in the result.
 */
package com.huawei.mateinfo.agent.service.task.liscense;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 许可证升级任务执行器
 */
public class LicenseTaskExecutor extends CommonTaskExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseTaskExecutor.class);

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to get an executor.
     */
    private static LicenseTaskExecutor INSTANCE = new LicenseTaskExecutor();

    /**
     * 获取LicenseTaskExecutor实例
     *
     * @return LicenseTaskExecutor
     */
    public static LicenseTaskExecutor getInstance() {
        return INSTANCE;
    }

    private LicenseTaskExecutor() {
    }

    /**
     * Builds the basic result first, so the returned object keeps whatever createBasicTaskResult
     * fills in and only gains the "success" result text.
     */
    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        TaskExtendInfo taskExtendInfo = taskInfo.getTaskExtendInfo();
        String licenseAttachmentId = taskExtendInfo.getLicenseAttachmentId();
        // A null or blank attachment id aborts before anything is deleted, so the current license
        // stays in place.
        if (Objects.isNull(licenseAttachmentId) || StringUtils.isBlank(licenseAttachmentId)) {
            LOGGER.error("Target License:" + licenseAttachmentId + " is not exist.");
            throw new AgentRuntimeException("Target License is not exist.");
        }
        // Old licenses are removed before the download so that the later check can only pass on a
        // file the download just wrote, not on a leftover one.
        this.removeCurrentLicense();
        LicenseUtils.downloadLicenseFile(licenseAttachmentId);
        // If the download wrote nothing usable, the old license is already gone, so the agent ends
        // with no .bin license file.
        if (!checkLicenseUpgrade()) {
            throw new AgentRuntimeException("License upgrade failed!");
        }
        LOGGER.info("download license file success.");
        taskResult.setResult("success");
        return taskResult;
    }

    /**
     * Returns false when the install license directory is missing or unreadable, since listFiles
     * then returns null.
     */
    private boolean checkLicenseUpgrade() {
        File[] installLicenseFiles = CommonFileTool.newFile(InstallPaths.ROBOT_LICENSE_DIR).listFiles();
        if (installLicenseFiles == null) {
            return false;
        }
        return Stream.of(installLicenseFiles).anyMatch(file -> file.getName().endsWith(".bin"));
    }

    /**
     * Deletes only files ending in ".bin" and leaves other files in both directories untouched; a
     * missing directory is skipped.
     */
    private void removeCurrentLicense() {
        File[] installLicenseFiles = CommonFileTool.newFile(InstallPaths.ROBOT_LICENSE_DIR).listFiles();
        if (installLicenseFiles != null) {
            Stream.of(installLicenseFiles).filter(file -> file.getName().endsWith(".bin")).forEach(CommonFileTool::deleteFile);
        }
        File[] userLicenseFiles = CommonFileTool.newFile(UserPaths.ROBOT_LICENSE_DIR).listFiles();
        if (userLicenseFiles != null) {
            Stream.of(userLicenseFiles).filter(file -> file.getName().endsWith(".bin")).forEach(CommonFileTool::deleteFile);
        }
    }
}
