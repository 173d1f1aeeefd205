/*
 * Upgrades the agent from a server package. upgradeAgent downloads the attachment named in the
 * task's extend info into an agent_new folder under the install directory, unzips it within size
 * and count limits, uninstalls a plugin and installs a bundled Robot.zip if present. On success it
 * stores the version as JSON in the result and calls startUpgrade; on any failure it marks the
 * result failed, saves an event log and deletes agent_new. afterExecute reads that result: failed
 * ends the upgrade, success calls AgentLifeCycleManager.upgrade and ends the upgrade itself if the
 * process is still running ten seconds later.
 */
package com.huawei.mateinfo.agent.service.task.agent;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.agent.service.robot.PluginService;
import com.huawei.mateinfo.agent.service.task.AgentTaskService;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.robot.RobotUpgradeTaskExecutor;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *upgrade the agent, change files firstly, upgrade with bat secondly.
 */
public class AgentUpgradeTaskExecutor extends CommonTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentUpgradeTaskExecutor.class);

    /**
     * Single shared instance; the private constructor leaves getInstance as the only way to obtain
     * it, which is how the facade registers it.
     */
    private static final AgentUpgradeTaskExecutor INSTANCE = new AgentUpgradeTaskExecutor();

    private static final String AGENT_NEW_FOLDER = "agent_new";

    /**
     * Limits passed to CommonFileTool.unzip: 1024*1024*1024 = 1,073,741,824 bytes for the whole
     * archive, 600*1024*1024 = 629,145,600 bytes for any one entry, and at most 1000 entries.
     */
    private static final long TOTAL_FILE_SIZE_LIMIT = 1024L * 1024 * 1024;
    private static final long SINGLE_FILE_SIZE_LIMIT = 600L * 1024 * 1024;
    private static final int FILE_COUNT_LIMIT = 1000;

    /**
     * Optional entry in the unpacked package; only when it exists is the installed robot archive
     * replaced.
     */
    private static final String AGENT_NEW_ROBOT_NAME = "Robot.zip";

    private AgentUpgradeTaskExecutor() {
    }

    public static AgentUpgradeTaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        return upgradeAgent(taskInfo);
    }

    /**
     * Download agent zip file, and replace old files
     */
    public TaskExcResult upgradeAgent(TaskInfo taskInfo) {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        // Declared outside the try so the catch can delete the folder; if the failure happens
        // before the path is built it stays null and nothing is deleted.
        String agentNewDir = null;
        try {
            TaskExtendInfo taskExtendInfo = taskInfo.getTaskExtendInfo();
            LOGGER.info("TaskExtendInfo-----------------{}", taskInfo.getTaskExtendInfo());
            String attachmentId = taskExtendInfo.getAttachmentId();
            String version = taskExtendInfo.getVersion();
            // buildDownloadUrl gets null as its first argument and the attachment id as its
            // second, under the agent pack folder.
            String url = AgentHttpClientFactory.getHttpClient()
                    .buildDownloadUrl(null, attachmentId, Folder.AGENT_PACK_FOLDER.getFolderName());
            agentNewDir = Paths.get(InstallPaths.INSTALL_DIR, AGENT_NEW_FOLDER).toString();
            // The zip is written inside the same agent_new folder it is unpacked into, so deleting
            // that folder on failure also removes the download.
            File newZipfile = CommonFileTool.newFile(CommonFileTool.newFile(agentNewDir), "agent_new.zip");
            AgentHttpClientFactory.getHttpClient().downloadByGet(url, newZipfile.getCanonicalPath());
            CommonFileTool.unzip(newZipfile, CommonFileTool.newFile(agentNewDir),
                    TOTAL_FILE_SIZE_LIMIT, SINGLE_FILE_SIZE_LIMIT, FILE_COUNT_LIMIT);
            // remove chrome extensions
            PluginService.uninstallChromePlugin();
            // replace new Robot
            replaceNewRobot(agentNewDir);
            taskResult.setResult("success");
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("version", version);
            taskResult.setResultMsg(JsonUtils.toString(resultMap));
            LOGGER.info(" upgrade success ");
            // Reached only when every step above has succeeded and the result already says
            // success.
            AgentTaskService.getInstance().startUpgrade();
        } catch (Exception e) {
            // Catching Exception turns any failure in download, unzip, plugin removal or robot
            // replacement into a failed result, and the partly filled agent_new folder is removed.
            taskResult.setTaskResultMessage(TaskResultMessage.UPGRADE_AGENT_PACKAGE_ERROR);
            taskResult.setResult("failed");
            EventLogService.getInstance()
                    .saveEventLog(EventType.ERROR, ResourceHelper.getString("logs.event.upgrade.agent.failed"),
                            ResourceHelper.getString("logs.event.error.info"), e.getMessage());
            LOGGER.error("An error occurred during the upgrade ", e);
            if (StringUtils.isNotEmpty(agentNewDir)) {
                CommonFileTool.deleteFile(agentNewDir);
            }
        }
        return taskResult;
    }

    /**
     * kill agent & execute upgrade.bat.
     */
    @Override
    public void afterExecute(TaskExcResult taskExcResult) {
        String result = taskExcResult.getResult();
        // Compares against the exact literal that upgradeAgent's catch sets; any other value goes
        // on to the upgrade.
        if (result.equals("failed")) {
            AgentTaskService.getInstance().endUpgrade();
            return;
        }

        try {
            LOGGER.info("Begin executing upgrade.bat.");
            AgentLifeCycleManager.upgrade();
        } catch (Exception e) {
            LOGGER.error("An error occurred during the upgrade.", e);
            AgentTaskService.getInstance().endUpgrade();
            return;
        }
        // If the agent is killed, the thread will not execute this code.
        ThreadUtils.sleep(TimeUnit.SECONDS.toMillis(10));
        LOGGER.info("Upgrade failed for killing process time out. End upgrade and restart pull service.");
        AgentTaskService.getInstance().endUpgrade();
    }

    /**
     * Returns at once when the package holds no Robot.zip. Otherwise it copies the file to
     * ROBOT_ZIP_PATH and applies it through RobotUpgradeTaskExecutor. An IOException from the copy
     * or the change triggers rollBackRobot, and afterChanged runs in every case. Other exceptions
     * pass up to upgradeAgent's catch after the finally block.
     */
    private static void replaceNewRobot(String agentNewDir) {
        File robotFile = CommonFileTool.newFile(agentNewDir + File.separator + AGENT_NEW_ROBOT_NAME);
        if (!robotFile.exists()) {
            return;
        }
        try {
            CommonFileTool.copyFile(robotFile, CommonFileTool.newFile(InstallPaths.ROBOT_ZIP_PATH));
            RobotUpgradeTaskExecutor.getInstance().doChange(null);
        } catch (IOException e) {
            RobotUpgradeTaskExecutor.getInstance().rollBackRobot();
        } finally {
            RobotUpgradeTaskExecutor.getInstance().afterChanged();
        }
    }

}
