/*
 * Records each procedure run as a TaskHistory and keeps the history bounded. save fills in the end
 * time, and a log path copied from the run's Output directory. It adds an interrupt message when
 * there is neither error nor log, and a FAILED status when none was set. It then stores the
 * record, deletes records the repository reports as not recent along with their log paths, and
 * refreshes the script log view. Methods run in Spring transactions, and save is synchronized, so
 * concurrent callers are stored and pruned one at a time.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.logs.ScriptLogsController;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javafx.application.Platform;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TaskHistoryService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskHistoryService.class);

    @Resource
    private TaskHistoryRepository taskHistoryRepository;

    /**
     * 流程任务执行历史入库
     *
     * @param taskHistory 流程任务执行历史记录
     * @param localProcedure 对应的流程
     */
    public synchronized void save(TaskHistory taskHistory, LocalProcedure localProcedure) {
        taskHistory.setLocalProcedure(localProcedure);
        taskHistory.setEndTime(new Date().getTime());
        // Order matters: the log path is filled before the interrupt check, so a run that left an
        // Output directory is not marked interrupted even without an error message.
        if (StringUtils.isEmpty(taskHistory.getLogPath())) {
            // 保存本次运行的输出目录作为日志路径
            taskHistory.setLogPath(backupOutput(localProcedure));
        }
        if (StringUtils.isEmpty(taskHistory.getErrorMsg())
            && StringUtils.isEmpty(taskHistory.getLogPath())) {
            // 错误信息与日志文件路径为空：任务已中断
            taskHistory.setErrorMsg("process.error.interrupt");
        }
        if (Objects.isNull(taskHistory.getStatus())) {
            // 任务状态为空时按失败处理
            taskHistory.setStatus(TaskStatus.FAILED.getStatus());
        }
        taskHistoryRepository.save(taskHistory);
        removeExceedHistory();
        refreshScriptLog();
    }

    /**
     * 流程任务未被触发
     *
     * @param localProcedure 要被执行的流程任务
     */
    public void saveNotTriggerTaskHistory(LocalProcedure localProcedure) {
        TaskHistory taskHistory = new TaskHistory();
        taskHistory.setStartTime(new Date().getTime());
        taskHistory.setStatus(TaskStatus.FAILED.getStatus());
        taskHistory.setErrorMsg("schedule.trigger.skip");
        // 清空解压路径后保存执行历史
        localProcedure.setUnzipPath(null);
        this.save(taskHistory, localProcedure);
    }

    /**
     * 从输出目录的result.json中获取执行结果
     *
     * @param localProcedure 流程对象
     * @return 执行结果状态
     */
    public Integer getExecuteResult(LocalProcedure localProcedure) {
        // Only an exact "success" in the result field of Output/result.json counts as SUCCESS; a
        // missing file, or any other result value, gives FAILED.
        String resultJsonPath = localProcedure.getUnzipPath() + File.separator + "Output"
            + File.separator + "result.json";
        if (CommonFileTool.isFileExsit(resultJsonPath)) {
            String resultJson = CommonFileTool.readFile(CommonFileTool.newFile(resultJsonPath));
            TaskExcResult taskExcResult = JsonUtils.parseSnakeCase(resultJson, TaskExcResult.class);
            if (StringUtils.equals(taskExcResult.getResult(), "success")) {
                return TaskStatus.SUCCESS.getStatus();
            }
        } else {
            LOGGER.error("Result json no exist int output directory.");
        }
        return TaskStatus.FAILED.getStatus();
    }

    /**
     * Copies the procedure's Output directory to a directory of its own under the task history
     * directory, so it outlives the next run and the removal of a task's work directory.
     *
     * @param localProcedure 流程对象
     * @return path of the copy, or null when the run left no output
     */
    private String backupOutput(LocalProcedure localProcedure) {
        if (StringUtils.isEmpty(localProcedure.getUnzipPath())) {
            return null;
        }
        File output = CommonFileTool.newFile(localProcedure.getUnzipPath() + File.separator + "Output");
        if (!output.isDirectory()) {
            return null;
        }
        // A fresh random directory per run means two runs of the same procedure never overwrite
        // each other's copy.
        File backup = CommonFileTool.newFile(UserPaths.ROBOT_TASK_HIS_DIR + File.separator + UUID.randomUUID()
            + File.separator + "Output");
        try {
            FileUtils.copyDirectory(output, backup);
            return backup.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Failed to keep the output of the procedure run.", e);
            return null;
        }
    }

    /**
     * 删除过期的历史记录以及对应的日志文件
     */
    private void removeExceedHistory() {
        // Which records count as not recent is decided by the repository query. For each one, the
        // log path is deleted first and then its row.
        List<TaskHistory> notRecentTaskHistoryList =
            taskHistoryRepository.getNotRecentTaskHistoryList();
        for (TaskHistory taskHistory : notRecentTaskHistoryList) {
            String logPath = taskHistory.getLogPath();
            if (StringUtils.isNotEmpty(logPath) && CommonFileTool.newFile(logPath).exists()) {
                CommonFileTool.deleteFile(logPath);
            }
            taskHistoryRepository.deleteById(taskHistory.getId());
        }
    }

    private void refreshScriptLog() {
        ScriptLogsController scriptLogsController =
            ControllerManager.getController(ScriptLogsController.class);
        if (Objects.nonNull(scriptLogsController)) {
            // runLater posts the refresh to the JavaFX application thread, as JavaFX requires for
            // UI changes, so save can be called from any thread. Nothing happens when no
            // ScriptLogsController is registered.
            Platform.runLater(scriptLogsController::initLogsTable);
        }
    }
}
