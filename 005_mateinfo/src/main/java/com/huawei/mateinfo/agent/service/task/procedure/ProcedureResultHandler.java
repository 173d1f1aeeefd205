/*
 * Post-processes one procedure run. It reads the result field from the run's Output/result.json
 * into the task's shared result object, and it fills in a failure message when the result is not
 * "success". It also zips and uploads the output folder. If that folder is larger than 50 MB, it
 * is first cut down to a few summary files. The executor calls getResultJson after each attempt,
 * then calls setResultMsg and uploadResultFile once the run has ended.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.FileSecurityException;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcedureResultHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureResultHandler.class);

    /**
     * Size limit in bytes: 50 * 1024 * 1024 = 52,428,800. This fits in int, so the product does
     * not overflow before it is widened to long.
     */
    public static final long OUTPUT_SIZE_MAX = 50 * 1024 * 1024;

    /**
     * Needs logBackUpPath to point at an existing output directory. On a successful upload, the
     * batch id that comes back is stored as the result file. A blank id marks the upload as
     * failed, and a missing path marks the task as failed.
     */
    public static void uploadResultFile(TaskExcResult taskResult) {
        boolean outputFileExist = CommonFileTool.newFile(taskResult.getLogBackUpPath()).exists();
        if (outputFileExist) {
            String batchId = zipAndUploadLog(taskResult.getLogBackUpPath());
            if (StringUtils.isBlank(batchId)) {
                taskResult.setTaskResultMessage(TaskResultMessage.FAILED_UPLOAD_RESULT_FILE);
            } else {
                taskResult.setResultFile(batchId);
            }
        } else {
            LOGGER.error("Failed to upload result file cause output.zip not exist.");
            taskResult.setTaskResultMessage(TaskResultMessage.FAILED_AND_CHECK_AGENT_LOG);
        }
    }

    /**
     * Runs for any result other than "success", including a null result. A non-empty reason always
     * overwrites the message. Otherwise a generic message is set only when none exists yet, so an
     * earlier, more specific message is kept.
     */
    public static void setResultMsg(TaskExcResult taskResult) {
        if (!StringUtils.equals(taskResult.getResult(), "success")) {
            if (StringUtils.isNotEmpty(taskResult.getReason())) {
                taskResult.setResultMsg(taskResult.getReason());
            } else if (StringUtils.isBlank(taskResult.getResultMsg())) {
                taskResult.setTaskResultMessage(TaskResultMessage.FAILED_AND_CHECK_OUTPUT);
            }
        }
    }

    /**
     * Returns the upload batch id, or null if zipping or uploading throws. The zip is written next
     * to the output folder, not inside it, so it is not packed into itself.
     */
    private static String zipAndUploadLog(String outputPath) {
        File outputFile = CommonFileTool.newFile(outputPath);
        String targetPath = outputFile.getParent() + File.separator + "Output.zip";
        // sizeOfDirectory adds up file sizes recursively. For example, 60 MB of output exceeds
        // 52,428,800 and triggers trimming.
        if (FileUtils.sizeOfDirectory(outputFile) > OUTPUT_SIZE_MAX) {
            String uploadLogPath = outputPath + File.separator + "upload.log";
            try {
                // The note is written before the trimming step, and upload.log is in the keep set,
                // so the note survives and is uploaded.
                FileUtils.writeStringToFile(CommonFileTool.newFile(uploadLogPath),
                        "Output file is large than 50MB and unable to upload!",
                        StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed note write is only logged; trimming and upload still go ahead.
                LOGGER.error("Exception occur when writing upload.log");
            }
            Set<String> keepFile = new HashSet<>(Arrays.asList("result.log", "result.json", "report.html", "upload.log"));
            File[] children = outputFile.listFiles();
            // listFiles returns null when the directory cannot be listed; isNotEmpty treats null
            // and empty the same way, so nothing is deleted.
            if (ObjectUtils.isNotEmpty(children)) {
                for (File child : children) {
                    if (!keepFile.contains(child.getName())) {
                        CommonFileTool.deleteFile(child);
                    }
                }
            }
        }

        try {
            CommonFileTool.zip(outputPath, targetPath);
            // The returned id is what callers test for blankness to decide whether the upload
            // worked.
            return AgentHttpClientFactory.getHttpClient().uploadFile(targetPath, Folder.TASK_FOLDER.getFolderName());
        } catch (IOException | FileSecurityException e) {
            ExceptionHandler.handleBackgroundException("Zip Output occur exception.", e);
            return null;
        } finally {
            // Removes the temporary zip whether the upload succeeded or not; the output folder
            // itself is left in place.
            CommonFileTool.deleteFile(targetPath);
        }
    }

    /**
     * Reads unzipFilePath/Output/result.json with snake_case field mapping. Only its result value
     * is copied onto the result object held for this task uid. If the file is missing or fails to
     * parse, the previous result value stays. Id, job name and job id are then always reset from
     * taskInfo.
     */
    public static TaskExcResult getResultJson(String unzipFilePath, TaskInfo taskInfo) {
        String resultJsonPath = unzipFilePath + File.separator + "Output" + File.separator + "result.json";
        TaskExcResult taskExcResult = TaskContextManager.getInstance().getTaskExeResult(taskInfo.getUid());
        if (CommonFileTool.isFileExsit(resultJsonPath)) {
            String resultJson = CommonFileTool.readFile(CommonFileTool.newFile(resultJsonPath));
            TaskExcResult outputResult = JsonUtils.parseSnakeCase(resultJson, TaskExcResult.class);
            if (Objects.isNull(outputResult)) {
                LOGGER.error("Result json no exist int output directory.");
            } else {
                taskExcResult.setResult(outputResult.getResult());
            }
        }
        taskExcResult.setId(taskInfo.getId());
        taskExcResult.setJobName(taskInfo.getJobName());
        taskExcResult.setJobId(taskInfo.getJobId());
        return taskExcResult;
    }
}
