/*
 * Runs a background loop that, while the client is online, uploads queued files of one
 * UploadFileType and reports each outcome to the server; subclasses supply the zip path and result
 * URL. start sets the running flag and launches one FileUploadRunner on a single-thread pool.
 * pause clears the flag, so the loop ends after its current ten-second sleep, and shutdown also
 * interrupts the pool. Each pass reads queued tasks oldest first, then zips and uploads each file
 * and sends the result. Only after that is the task deleted, so a task whose result could not be
 * sent is retried next pass.
 */
package com.huawei.mateinfo.agent.service.upload;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.model.FileUploadTask;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileUploadManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadManager.class);
    /**
     * Only the call that flips this from false to true submits a loop, so a second start while
     * running just logs.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private FileUploadTaskService fileUploadTaskService = FileUploadTaskService.getInstance();
    ExecutorService fileUploadExecutor;
    private UploadFileType uploadFileType;
    /**
     * Size in bytes checked before zipping; a larger file is reported as not uploadable instead of
     * being retried.
     */
    private Long maxFileSize;
    private int maxRetryTime;

    protected FileUploadManager(UploadFileType uploadFileType, long maxFileSize, int maxRetryTime) {
        this.uploadFileType = uploadFileType;
        this.maxFileSize = maxFileSize;
        this.maxRetryTime = maxRetryTime;
    }

    public void start() {
        if (running.compareAndSet(false, true)) {
            // An executor that was shut down is replaced, so start works again after shutdown.
            if (fileUploadExecutor == null || fileUploadExecutor.isShutdown()) {
                fileUploadExecutor = AgentThreadTool.newSingleThreadPool("File-Upload");
            }
            fileUploadExecutor.execute(new FileUploadRunner());
        } else {
            LOGGER.error("File upload service have been started.");
        }
    }

    public void shutdown() {
        pause();
        fileUploadExecutor.shutdownNow();
    }

    public void pause() {
        running.set(false);
    }

    class FileUploadRunner implements Runnable {
        @Override
        public void run() {
            // The sleep runs on every pass, online or not, and an exception from one pass is
            // handled without ending the loop.
            while (running.get()) {
                if (ClientStatusManager.getInstance().isConnOnline()) {
                    try {
                        beforeUpload();
                        getAndExecuteUploadTask();
                    } catch (Exception e) {
                        ExceptionHandler.handleBackgroundException("Upload file occur exception", e);
                    }
                }
                ThreadUtils.sleep(10000);
            }
        }
    }

    protected void beforeUpload() {

    }

    /**
     * Ends the whole pass at the first task that failed but still has retries left, leaving later
     * tasks for the next pass; an exception while sending a result propagates and keeps that task
     * queued.
     */
    private void getAndExecuteUploadTask() {
        List<FileUploadTask> uploadTaskList = fileUploadTaskService.getUploadTaskList(uploadFileType.getType());
        if (uploadTaskList == null || uploadTaskList.size() == 0) {
            return;
        }
        for (FileUploadTask fileUploadTask : uploadTaskList) {
            // Tasks recorded under another tenant id are deleted without being uploaded or
            // reported.
            if (!StringUtils.equals(fileUploadTask.getTenantId(), RPAConfiguration.getString("tenantId"))) {
                LOGGER.error(
                    "Tenant ID has changed. Old upload task not belong to this tenant will not execute.");
                fileUploadTaskService.deleteUploadTask(fileUploadTask);
                continue;
            }
            Optional<TaskExcResult> uploadTaskResult = uploadFile(fileUploadTask);
            if (!uploadTaskResult.isPresent()) {
                return;
            }
            sendUploadResult(uploadTaskResult.get());
            fileUploadTaskService.deleteUploadTask(fileUploadTask);
        }
    }

    /**
     * Returns a result to report for a missing file, a file too large, a successful upload, or a
     * failure with no retries left; empty means the task stays queued. With maxRetryTime 5, a task
     * at count 3 that fails is saved with 4 and gets empty; at its next failure it reaches 5 and
     * reports RECORD_FILE_CANNOT_ZIP.
     */
    private Optional<TaskExcResult> uploadFile(FileUploadTask fileUploadTask) {
        String filePath = fileUploadTask.getFilePath();
        LOGGER.info("Start upload file task. TaskId={}", fileUploadTask.getTaskId());
        TaskExcResult taskExcResult = new TaskExcResult();
        taskExcResult.setId(fileUploadTask.getTaskId());
        if (StringUtils.isEmpty(filePath) || !(CommonFileTool.newFile(filePath)).exists()) {
            taskExcResult.setRecordMsg(TaskResultMessage.RECORD_FILE_NOT_EXIST);
            return Optional.of(taskExcResult);
        }
        if (FileUtils.sizeOf(CommonFileTool.newFile(filePath)) > maxFileSize) {
            taskExcResult.setRecordMsg(TaskResultMessage.RECORD_FILE_CANNOT_UPLOAD);
            return Optional.of(taskExcResult);
        }
        String attachmentId = zipAndUploadFile(filePath);
        if (StringUtils.isNotEmpty(attachmentId)) {
            taskExcResult.setRecordFile(attachmentId);
            taskExcResult.setRecordMsg(TaskResultMessage.RECORD_FILE_UPLOADING_SUCCESS);
            return Optional.of(taskExcResult);
        } else {
            int retryTime = fileUploadTask.getRetryTime() + 1;
            fileUploadTask.setRetryTime(retryTime);
            // 更新重试次数
            fileUploadTaskService.saveRecordUploadTask(fileUploadTask);
            EventLogService.getInstance()
                .saveEventLog(EventType.ERROR, ResourceHelper.getString("logs.event.upload.failed.title"),
                    ResourceHelper.getString("logs.event.upload.failed.content"), filePath, retryTime);
            if (retryTime >= maxRetryTime) {
                taskExcResult.setRecordMsg(TaskResultMessage.RECORD_FILE_CANNOT_ZIP);
                return Optional.of(taskExcResult);
            }
            return Optional.empty();
        }
    }

    /**
     * Returns the server's attachment id, or null if zipping or uploading threw; the temporary zip
     * is deleted in both cases.
     */
    private String zipAndUploadFile(String filePath) {
        String attachmentId = null;
        String targetZipPath = getTargetZipPath(filePath);
        try {
            CommonFileTool.zip(filePath, getTargetZipPath(filePath));
            attachmentId = AgentHttpClientFactory.getHttpClient()
                .uploadFile(targetZipPath, Folder.TASK_FOLDER.getFolderName());
        } catch (Exception e) {
            LOGGER.error("Failed to zip and upload file.", e);
        } finally {
            CommonFileTool.deleteFile(targetZipPath);
        }
        return attachmentId;
    }

    protected abstract String getTargetZipPath(String filePath);

    private void sendUploadResult(TaskExcResult taskExcResult) {
        try {
            AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(getPushResultUrl(), JsonUtils.toString(taskExcResult));
        } catch (Exception e) {
            LOGGER.error("Failed to send upload result. taskId: {}, pushUrl: {}", taskExcResult.getId(), getPushResultUrl(), e);
            // Rethrowing keeps getAndExecuteUploadTask from deleting the task, so the upload and
            // report are repeated on a later pass.
            throw new IllegalStateException("Failed to send upload result.", e);
        }
    }

    protected abstract String getPushResultUrl();

}
