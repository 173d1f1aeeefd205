/*
 * Prepares a procedure task before it runs. It writes the allow-list config, starts or stops
 * screen recording, settles the attachment id and the retry count, and downloads and unzips the
 * procedure package. It also fetches file-type parameters, the context file and plugins into local
 * folders. parseExtendInfo must run before downloadAndUnzipSingleRobot, because the download URL
 * uses the attachment id it sets. Every unzip is capped by the shared size and count limits, and
 * resolveChildPath keeps built file names inside their base directory.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.record.RecordManager;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.ipa.common.agent.ScreenRecord;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.TaskTriggerType;
import com.huawei.mateinfo.ipa.common.agent.dto.Plugin;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集前置处理类
 */
public class ProcedurePrepareHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedurePrepareHandler.class);

    /**
     * 白名单配置文件路径
     */
    public static final String ALLOW_LIST_FILE_PATH =
            UserPaths.RPA_CONFIG_DIR + File.separator + "allow_list.json";

    /**
     * Upper bound applied to the retry count from the task, whatever the task asks for.
     */
    private static final int RETRY_TIMES_MAX = 20;

    private static final int NO_RETRY_TIME = 0;

    /**
     * 解压文件总大小上限
     */
    public static final long FILE_TOTAL_FILE_SIZE = 1024L * 1024 * 1024;

    /**
     * 单个文件最大大小
     */
    public static final long FILE_SINGLE_FILE_SIZE = 200L * 1024 * 1024;

    /**
     * 文件数量
     */
    public static final int FILE_FILE_COUNT = 10000;

    /**
     * 生成白名单文件
     *
     * @param taskExtendInfo taskExtendInfo
     */
    public static void generateAllowListFile(TaskExtendInfo taskExtendInfo) {
        if (Objects.isNull(taskExtendInfo)) {
            return;
        }
        Map<String, Object> allowListInfo = taskExtendInfo.getAllowListInfo();
        if (Objects.isNull(allowListInfo)) {
            return;
        }
        LOGGER.info("Start to generate allow list file.");
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String allowListJson = objectMapper.writeValueAsString(allowListInfo);
            // Overwrites any earlier allow-list file with the JSON of the map; a task without
            // allow-list info leaves the previous file in place.
            FileUtils.writeStringToFile(CommonFileTool.newFile(ALLOW_LIST_FILE_PATH), allowListJson,
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Write failures are only logged, so the task goes on with the old file or no file.
            LOGGER.error("Generate allow list occur exception.", e);
        }
    }

    /**
     * 触发录屏
     *
     * @param taskInfo      taskInfo
     * @param isStart       是否开始录屏
     * @param taskExcResult taskExcResult
     */
    public static void recordTrigger(TaskInfo taskInfo, boolean isStart, TaskExcResult taskExcResult) {
        // Recording is handled only when the extend info exists and its screenRecord flag equals
        // the TURN_ON status; otherwise both start and stop calls do nothing.
        boolean isRecordStart = Objects.nonNull(taskInfo.getTaskExtendInfo()) && Objects.nonNull(
                taskInfo.getTaskExtendInfo().getScreenRecord()) && taskInfo.getTaskExtendInfo().getScreenRecord()
                == ScreenRecord.TURN_ON.getStatus();
        if (!isRecordStart) {
            return;
        }
        if (isStart) {
            RecordManager.getInstance().startRecord(taskInfo.getJobName(), taskInfo.getId());
        } else {
            // The result is marked as uploading the recording before stopRecord is called, so the
            // message is set even if stopping fails.
            taskExcResult.setRecordMsg(TaskResultMessage.RECORD_FILE_UPLOADING);
            RecordManager.getInstance().stopRecord(taskInfo.getId());
        }
    }

    /**
     * 解析拓展信息
     *
     * @param taskInfo taskInfo
     */
    public static void parseExtendInfo(TaskInfo taskInfo) {
        // An attachment id already on the task wins, and the extend info is then not read at all.
        if (StringUtils.isNotEmpty(taskInfo.getAttachmentId())) {
            return;
        }
        TaskExtendInfo taskExtendInfo = taskInfo.getTaskExtendInfo();
        if (Objects.isNull(taskExtendInfo)) {
            throw new AgentRuntimeException("Get task procedure attachment failed lack of attachment information.");
        }
        String procedureAttachmentId = taskExtendInfo.getProcedureAttachmentId();
        // Agent-triggered tasks may have an empty procedure attachment id, and that empty value is
        // then stored on the task.
        if (TaskTriggerType.AGENT_TRIGGER.getType() != taskInfo.getTriggerType()
                && StringUtils.isEmpty(procedureAttachmentId)) {
            throw new AgentRuntimeException("Get task procedure attachment failed lack of attachment information.");
        }
        taskInfo.setAttachmentId(procedureAttachmentId);
    }

    /**
     * 获取重试次数
     *
     * @param taskInfo taskInfo
     * @return 重试次数
     */
    public static int getRetryTimesByParseExtendInfo(TaskInfo taskInfo) {
        TaskExtendInfo taskExtendInfo = taskInfo.getTaskExtendInfo();
        if (Objects.isNull(taskExtendInfo)) {
            throw new AgentRuntimeException("Get task procedure attachment failed lack of attachment information.");
        }
        // Missing or non-digit values give 0 retries, and values above 20 are capped, so "35"
        // gives 20 and "abc" gives 0. A digit string beyond the int range makes parseInt throw
        // NumberFormatException.
        if (StringUtils.isEmpty(taskExtendInfo.getRetryTimes())) {
            return NO_RETRY_TIME;
        }
        String retryTimeStr = taskExtendInfo.getRetryTimes();
        if (Objects.isNull(retryTimeStr) || StringUtils.isEmpty(retryTimeStr) || !StringUtils.isNumeric(retryTimeStr)) {
            return NO_RETRY_TIME;
        }
        int retryTimes = Integer.parseInt(retryTimeStr);
        if (retryTimes < 0) {
            return NO_RETRY_TIME;
        }
        if (retryTimes > RETRY_TIMES_MAX) {
            return RETRY_TIMES_MAX;
        }
        return retryTimes;
    }

    /**
     * 解压采集文件
     *
     * @param attachmentPath 下载的附件
     * @param targetDir      解压目录
     * @return 解压后的目录
     * @throws IOException ioexception
     */
    public static String unzipSingleRobot(String attachmentPath, String targetDir) throws IOException {
        // The package is always extracted into a "procedure" subfolder of the given directory.
        targetDir = targetDir + File.separator + "procedure";
        CommonFileTool.unzip(CommonFileTool.newFile(attachmentPath), CommonFileTool.newFile(targetDir),
                FILE_TOTAL_FILE_SIZE, FILE_SINGLE_FILE_SIZE, FILE_FILE_COUNT);
        // The procedure folder is the first subdirectory found, or the result of unzipping an
        // inner zip; it is null if neither exists.
        String workflowFilePath = getProcedureFolder(targetDir);
        // Removes any Output folder that came inside the package.
        CommonFileTool.deleteFile(workflowFilePath + File.separator + "Output");
        return workflowFilePath;
    }

    /**
     * 下载采集文件并解压
     *
     * @param taskInfo            taskInfo
     * @param attachmentName      下载的附件名称
     * @param targetDirectory     解压目录
     * @return 解压后的目录
     * @throws IOException ioexception
     */
    public static String downAndUnzipSingleRobot(TaskInfo taskInfo, String attachmentName, String targetDirectory) throws IOException {
        String targetDir = CommonFileTool.getValidPath(targetDirectory);
        // Rejects attachment names that would resolve outside targetDir, such as ones with "../".
        String attachmentPath = resolveChildPath(targetDir, attachmentName);
        // Needs the attachment id set by parseExtendInfo and the task's file batch id.
        String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(taskInfo.getFileBatchId(), taskInfo.getAttachmentId(), Folder.PROCEDURE_FOLDER.getFolderName());
        AgentHttpClientFactory.getHttpClient().downloadByGet(url, attachmentPath);
        return unzipSingleRobot(attachmentPath, targetDir);
    }

    /**
     * 下载附件类型参数
     *
     * @param unzipFilePath robotFolder
     * @param param         param
     */
    public static void parsingFileTypeParameters(String unzipFilePath, ProcedureParam param) {
        String attachmentId = param.getValue();
        // The value is checked as an attachment-type parameter before it is used as an attachment
        // id.
        ParamType.validate(attachmentId, ParamType.ATTACHMENT.getType());
        if (StringUtils.isNotEmpty(attachmentId)) {
            String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(null, attachmentId, Folder.FILE_PARAM_FOLDER.getFolderName());
            // File parameters are placed in an Input folder under the procedure folder.
            String targetDir = CommonFileTool.getValidPath(unzipFilePath + File.separator + "Input");
            File file = AgentHttpClientFactory.getHttpClient().downloadByGet(url, targetDir, false);
            // The parameter value changes from the attachment id to the local file's canonical
            // path, which the procedure then receives.
            param.setValue(CommonFileTool.getCanonicalPath(file));
        } else {
            LOGGER.error("The file type parameter does not exist.");
        }
    }

    /**
     * listFiles order is not defined, so with several entries whichever directory or zip comes
     * first decides the result. A zip is extracted into a nested "procedure" folder and searched
     * the same way, so packages wrapped in another zip are handled.
     */
    private static String getProcedureFolder(String targetDirectory) throws IOException {
        File targetDir = CommonFileTool.newFile(targetDirectory);
        File[] subFiles = targetDir.listFiles();
        if (subFiles == null) {
            return null;
        }
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                return targetDir + File.separator + subFile.getName();
            }
            String suffix = CommonFileTool.getSuffix(subFile);
            if (StringUtils.equalsIgnoreCase(suffix, ".zip")) {
                String innerTargetDir = targetDirectory + File.separator + "procedure";
                CommonFileTool.unzip(subFile, CommonFileTool.newFile(innerTargetDir), FILE_TOTAL_FILE_SIZE,
                        FILE_SINGLE_FILE_SIZE, FILE_FILE_COUNT);
                return getProcedureFolder(innerTargetDir);
            }
        }
        return null;
    }

    /**
     * 下载采集脚本上下文文件
     *
     * @param unzipFilePath 解压目录
     * @param taskInfo      任务信息
     */
    public static void downloadContextFileForProcedure(String unzipFilePath, TaskInfo taskInfo) {
        // The task's procedureContext is JSON whose "procedureContext" key holds another JSON
        // string; only its "contextFile" entry, an attachment id, is used.
        Map<String, Object> contextMap = JsonUtils.parseToMap(taskInfo.getProcedureContext());
        if (MapUtils.isEmpty(contextMap)) {
            return;
        }
        String procedureContext = (String) contextMap.get("procedureContext");
        if (StringUtils.isEmpty(procedureContext)) {
            return;
        }
        Map<String, Object> procedureContextMap = JsonUtils.parseToMap(procedureContext);
        if (!procedureContextMap.containsKey("contextFile")) {
            LOGGER.warn("Context File for task where uid={} is null.", taskInfo.getUid());
            return;
        }
        String downLoadUrl = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(null,
                procedureContextMap.get("contextFile").toString(), Folder.TASK_FOLDER.getFolderName());
        File file = AgentHttpClientFactory.getHttpClient().downloadByGet(downLoadUrl, unzipFilePath, false);
        // The context archive is expected to contain a "Procedure_copy_tempDir" folder, whose
        // contents are copied up into the procedure folder.
        File fileActualPath = CommonFileTool.newFile(unzipFilePath + File.separator + "Procedure_copy_tempDir");
        try {
            CommonFileTool.unzip(file, unzipFilePath);
            FileUtils.copyDirectory(fileActualPath, CommonFileTool.newFile(unzipFilePath));
        } catch (IOException e) {
            // The original IOException is not kept in the thrown exception.
            throw new AgentRuntimeException("Failed to resume context file.");
        } finally {
            // The downloaded archive and the temporary folder are deleted whether the restore
            // succeeded or not.
            CommonFileTool.deleteFile(file);
            CommonFileTool.deleteFile(fileActualPath);
        }
    }

    /**
     * 下载全部插件
     *
     * @param pluginList List
     */
    public static void downloadAllPluginsForProcedure(List<Plugin> pluginList) {
        if (CollectionUtils.isEmpty(pluginList)) {
            return;
        }
        String filePath = UserPaths.RPA_EXT_PLUGIN_DIR;
        CommonFileTool.mkdirs(filePath);
        // The first plugin that fails stops the loop, so later plugins in the list are not
        // downloaded.
        pluginList.forEach(plugin -> {
            try {
                downloadSinglePlugin(plugin, filePath);
            } catch (IOException e) {
                LOGGER.error("Failed to download plugin:{}.", plugin.getName(), e);
                throw new AgentRuntimeException("Execute robot task occur exception,please check agent logs.");
            }
        });
    }

    private static void downloadSinglePlugin(Plugin plugin, String filePath) throws IOException {
        // The install folder name joins the plugin name and the version with dots replaced, so
        // "ocr" version "1.2.0" becomes "ocr_1_2_0".
        File pluginDir = CommonFileTool.newFile(resolveChildPath(filePath,
                plugin.getName() + "_" + plugin.getVersion().replaceAll("\\.", "_")));
        // An existing folder counts as installed, and the plugin is skipped without being
        // downloaded again.
        if (pluginDir.exists()) {
            LOGGER.error("Plugin which name={},version={} is exist.", plugin.getName(), plugin.getVersion());
            return;
        }
        String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(null, plugin.getAttachmentId(),
                Folder.ACTION_FOLDER.getFolderName());
        String pluginAttachment = resolveChildPath(filePath, plugin.getAttachmentName());
        AgentHttpClientFactory.getHttpClient().downloadByGet(url, pluginAttachment, true);
        // Extraction goes into a random staging folder, so only finished content is copied into
        // the plugin folder.
        File randomDir = CommonFileTool.newFile(filePath + File.separator + UUID.randomUUID().toString());
        CommonFileTool.unzip(CommonFileTool.newFile(pluginAttachment), randomDir, FILE_TOTAL_FILE_SIZE,
                FILE_SINGLE_FILE_SIZE, FILE_FILE_COUNT);
        File[] files = randomDir.listFiles();
        // Zips found at the top of the staging folder are extracted into that same folder, one
        // level deep.
        Arrays.stream(files).filter(item -> item.getName().endsWith(".zip")).forEach(item -> {
            try {
                CommonFileTool.unzip(item, randomDir, FILE_TOTAL_FILE_SIZE, FILE_SINGLE_FILE_SIZE, FILE_FILE_COUNT);
            } catch (IOException e) {
                LOGGER.error("Failed to download plugin:{}.", plugin.getName(), e);
                throw new AgentRuntimeException("Execute robot task occur exception,please check agent logs.");
            }
        });
        CommonFileTool.mkdirs(pluginDir);
        // Listed again so that folders produced by the inner zips are included.
        files = randomDir.listFiles();
        if (ArrayUtils.isNotEmpty(files)) {
            for (File file : files) {
                // Only top-level directories are merged into the plugin folder, and loose
                // top-level files are left behind and deleted with the staging folder.
                if (file.isDirectory()) {
                    FileUtils.copyDirectory(file, pluginDir);
                }
            }
        }
        // The staging folder and the downloaded archive are removed after a successful install; an
        // exception before this point leaves them in place.
        CommonFileTool.deleteFile(randomDir);
        CommonFileTool.deleteFile(pluginAttachment);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * check. For "a/../../x" the child falls outside the base and IOException is thrown. On
     * success it returns the joined path as it was built, not the canonical form.
     */
    private static String resolveChildPath(String baseDir, String name) throws IOException {
        String path = baseDir + File.separator + name;
        String basePath = CommonFileTool.newFile(baseDir + File.separator).getCanonicalPath();
        String childPath = CommonFileTool.newFile(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!childPath.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return path;
    }
}
