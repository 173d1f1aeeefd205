/*
 * Runs a procedure task by launching the robot as an external process. First, doExecute prepares
 * the allow-list file, the extended info and the plugins. It then branches on trigger type:
 * agent-triggered tasks use a locally stored unzipped procedure, while the other path downloads
 * and unzips the attachment into a per-task folder and writes its parameters.
 * doExecutorProcedureTask runs the robot command in a retry loop, reading result.json and saving a
 * task history after each attempt. A finally step sets the message, kills the robot, deletes the
 * allow-list file, records the end trigger, uploads the output and removes the GUI entry. Per-task
 * state is shared through TaskContextManager, keyed by task uid.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureListItemController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.TaskHistoryService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.ProcedureParams;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.upload.FileUploadTaskService;
import com.huawei.mateinfo.agent.service.upload.UploadFileType;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.TaskTriggerType;
import com.huawei.mateinfo.ipa.common.agent.VersionManager;
import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.agent.model.Robot;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.agent.service.RobotInfoParser;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.common.utils.VersionSortUtils;
import com.huawei.mateinfo.ipa.exception.IPAXmlUnmarshalException;
import com.huawei.mateinfo.webservice.WebServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcedureTaskExecutor extends CommonTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureTaskExecutor.class);

    /**
     * Milliseconds to wait after killing the robot process before deleting the allow-list file.
     */
    private static final int DELETE_INTERVAL = 3000;

    /**
     * Created eagerly when the class initializes, so the constructor's ClientBeanFactory lookups
     * must succeed by then.
     */
    private static ProcedureTaskExecutor INSTANCE = new ProcedureTaskExecutor();

    private TaskHistoryService taskHistoryService;

    private ProcedureExecuteService procedureExecuteService;

    private LocalProcedureRepository localProcedureRepository;

    public static ProcedureTaskExecutor getInstance() {
        return INSTANCE;
    }

    private ProcedureTaskExecutor() {
        taskHistoryService = ClientBeanFactory.getBean(TaskHistoryService.class);
        procedureExecuteService = ClientBeanFactory.getBean(ProcedureExecuteService.class);
        localProcedureRepository = ClientBeanFactory.getBean(LocalProcedureRepository.class);
    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        // These preparation steps run before any execution; the allow-list file created here is
        // deleted in executeProcedureTaskFinally.
        ProcedurePrepareHandler.generateAllowListFile(taskInfo.getTaskExtendInfo());
        ProcedurePrepareHandler.parseExtendInfo(taskInfo);
        ProcedurePrepareHandler.downloadAllPluginsForProcedure(taskInfo.getTaskExtendInfo().getPlugins());
        return executeProcedureTask(taskInfo);
    }

    private TaskExcResult executeProcedureTask(TaskInfo taskInfo) {
        // Basic result that the finally step falls back on if the chosen branch throws; in that
        // case the finally work still runs and the exception then propagates.
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        try {
            // Only AGENT_TRIGGER uses the local procedure; every other trigger type, including
            // null, takes the download path.
            if (Objects.equals(TaskTriggerType.AGENT_TRIGGER.getType(), taskInfo.getTriggerType())) {
                taskResult = executeAgentTriggerTask(taskInfo);
            } else {
                taskResult = executeMCScheduleTask(taskInfo);
            }
        } finally {
            taskResult = executeProcedureTaskFinally(taskInfo, taskResult);
        }
        return taskResult;
    }

    private TaskExcResult executeAgentTriggerTask(TaskInfo taskInfo) {
        // jobId must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise.
        LocalProcedure localProcedure = localProcedureRepository.findByJobIdAndProcedureId(
                Long.parseLong(taskInfo.getJobId()), taskInfo.getProcedureId());
        String procedureFilePath = localProcedure.getUnzipPath();
        try {
            ProcedureListItemController procedureListItemController = ControllerManager.getController(
                    ProcedureListItemController.class, localProcedure.getUniqueId());
            // There may be no list-item controller for this procedure; the run goes ahead without
            // a running indicator.
            if (Objects.nonNull(procedureListItemController)) {
                procedureListItemController.startRunning();
            }
            return doExecutorProcedureTask(taskInfo, procedureFilePath, procedureListItemController);
        } finally {
            // Deletes only the Output subfolder, so the stored procedure stays usable for later
            // runs. The later upload uses the log path taken from the saved task history.
            CommonFileTool.deleteFile(procedureFilePath + File.separator + "Output");
        }
    }

    private TaskExcResult executeMCScheduleTask(TaskInfo taskInfo) {
        // Folder name is job name plus task id; for example, job "Report" with id 42 gives
        // "Report-42".
        String fileDirName = taskInfo.getJobName() + "-" + taskInfo.getId();
        String procedureDir = InstallPaths.PROCEDURE_BOOT_DIR + File.separator + fileDirName;
        try {
            String procedureFilePath = ProcedurePrepareHandler
                    .downAndUnzipSingleRobot(taskInfo, taskInfo.getAttachmentName(), procedureDir);
            parseParametersAndWriteToFile(procedureFilePath, taskInfo);
            ProcedurePrepareHandler.downloadContextFileForProcedure(procedureFilePath, taskInfo);
            return doExecutorProcedureTask(taskInfo, procedureFilePath, null);
        } catch (IOException e) {
            LOGGER.error("Execute robot task occur exception", e);
            throw new AgentRuntimeException(
                    "Execute robot task occur exception, please check agent logs.");
        } finally {
            CommonFileTool.deleteFile(procedureDir);
        }
    }

    /**
     * 上传任务结果文件，异步上传时登记上传任务排队处理，否则直接上传。
     *
     * @param taskInfo     任务信息
     * @param taskExcResult 任务结果
     */
    private void uploadOutputFile(TaskInfo taskInfo, TaskExcResult taskExcResult) {
        // A stopped task skips the upload entirely and keeps its current message.
        if (TaskExecuteService.isTaskStopped(taskInfo.getUid())) {
            return;
        }
        String logBackUpPath = taskExcResult.getLogBackUpPath();
        // An empty path means no history log path was recorded, so there is nothing to upload.
        if (StringUtils.isEmpty(logBackUpPath)) {
            LOGGER.error("Failed to upload result file cause output not exist.");
            taskExcResult.setTaskResultMessage(TaskResultMessage.FAILED_AND_CHECK_AGENT_LOG);
            return;
        }
        // Async mode only registers a ROBOT_OUTPUT upload record keyed by the result id; sync mode
        // zips and uploads right away.
        if (taskInfo.isAsyncOutputUpload()) {
            FileUploadTaskService.getInstance().saveRecordUploadTask(logBackUpPath,
                    taskExcResult.getId(), UploadFileType.ROBOT_OUTPUT.getType());
        } else {
            ProcedureResultHandler.uploadResultFile(taskExcResult);
        }
    }

    /**
     * showProcedure runs first and throws if the robot XML is missing or unreadable; this happens
     * before the task context is set up. retryTimes counts total attempts, and the do-while loop
     * always runs at least once. For example, with retryTimes 3 and every attempt failing,
     * retriedTimes goes 1, 2, 3 and the loop stops after three runs; with 0 or 1 there is a single
     * run. A stop request also ends the loop.
     */
    private TaskExcResult doExecutorProcedureTask(TaskInfo taskInfo, String procedureFilePath,
                                                  ProcedureListItemController procedureListItemController) {
        // 从扩展信息中解析重试次数
        int retryTimes = ProcedurePrepareHandler.getRetryTimesByParseExtendInfo(taskInfo);
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        int retriedTimes = 0;
        LocalProcedure localProcedure = showProcedure(taskInfo.getUid(), procedureFilePath);
        localProcedure.setJobName(taskInfo.getJobName());
        TaskContextManager.getInstance().initTaskContext(taskInfo, taskResult);
        TaskContextManager.getInstance().setProcedureDir(taskInfo.getUid(), procedureFilePath);
        ProcedurePrepareHandler.recordTrigger(taskInfo, true, null);
        boolean failure;
        do {
            TaskHistory taskHistory = new TaskHistory();
            taskHistory.setStartTime(new Date().getTime());
            try {
                procedureExecuteService.showExecutingTip(localProcedure);
                executeRobotCmd(taskInfo, procedureFilePath);
                // Replaces the local result with the object held in the task context, now carrying
                // the result value from result.json.
                taskResult = ProcedureResultHandler.getResultJson(procedureFilePath, taskInfo);
                if (StringUtils.equals(taskResult.getResult(), "success")) {
                    failure = false;
                    taskHistory.setStatus(TaskStatus.SUCCESS.getStatus());
                } else {
                    failure = true;
                    taskHistory.setStatus(TaskStatus.FAILED.getStatus());
                    // retriedTimes + 1 is the number of the attempt that just failed.
                    LOGGER.warn("Job {} failed!  Failed reason: {} ! Retries {} times",
                            taskInfo.getJobName(), taskResult.getResultMsg(), retriedTimes + 1);
                }
            } catch (AgentRuntimeException e) {
                if (Objects.equals(taskHistory.getStatus(), TaskStatus.FAILED.getStatus())) {
                    taskHistory.setErrorMsg("process.error.execute");
                }
                // Wrapping and rethrowing ends the retry loop; the finally block still saves this
                // attempt's history.
                throw new AgentRuntimeException(e);
            } finally {
                // A history is saved for every attempt, and the result's log backup path is taken
                // from it. After the loop, the path therefore belongs to the last attempt.
                // endRunning is called after each attempt.
                taskHistoryService.save(taskHistory, localProcedure);
                taskResult.setLogBackUpPath(taskHistory.getLogPath());
                if (Objects.nonNull(procedureListItemController)) {
                    procedureListItemController.endRunning();
                }
            }
            retriedTimes++;
            // One-second pause after every attempt, including the last one.
            ThreadUtils.sleep(1000);
        } while (!TaskExecuteService.isTaskStopped(taskInfo.getUid()) && failure && retriedTimes < retryTimes);
        return taskResult;
    }

    /**
     * Steps run in this order: first the message is settled, then the robot is killed. Only after
     * the 3-second wait is the allow-list file deleted. The end trigger is recorded with the final
     * result before the output is uploaded, and the GUI entry is removed last.
     */
    private TaskExcResult executeProcedureTaskFinally(TaskInfo taskInfo, TaskExcResult taskResult) {
        ProcedureResultHandler.setResultMsg(taskResult);
        stopTask(taskInfo);
        // 等待3秒后再删除文件
        ThreadUtils.sleep(DELETE_INTERVAL);
        CommonFileTool.deleteFile(ProcedurePrepareHandler.ALLOW_LIST_FILE_PATH);
        ProcedurePrepareHandler.recordTrigger(taskInfo, false, taskResult);
        uploadOutputFile(taskInfo, taskResult);
        ControllerManager.getController(ProcedureManagerController.class).removeExecutingProcedure(taskInfo.getUid());
        return taskResult;
    }

    private void executeRobotCmd(TaskInfo taskInfo, String procedurePath) {
        // A null trigger or an agent trigger gives offline mode; any other trigger type gives
        // online mode.
        boolean isOnlineMode = (Objects.nonNull(taskInfo.getTriggerType())
                && taskInfo.getTriggerType() != TaskTriggerType.AGENT_TRIGGER.getType());
        // 调用命令,启动机器人执行任务
        List<String> command = getRobotCmd(procedurePath, isOnlineMode, taskInfo.getUid());
        doExecuteCmd(taskInfo, command);
    }

    /**
     * The base command is the robot Python path, the pyc path, -w with the procedure path, and a
     * literal "%s". Optional flags are added according to the configured robot version. For
     * example, a version supporting every flag, at least 2.14.0, with uid "u1" appends -k true, -s
     * online|offline, -c with the web service port, and --task_uid u1. An empty uid omits
     * --task_uid.
     */
    public List<String> getRobotCmd(String procedurePath, boolean isOnlineMode, String taskUid) {
        String robotVersion = RPAConfiguration.getRobotVersion();
        ArrayList<String> cmdList = new ArrayList<>(
                Arrays.asList(InstallPaths.ROBOT_PYTHON_PATH, InstallPaths.ROBOT_PYC_PATH,
                        "-w", procedurePath, "%s"));
        if (VersionManager.isRobotSupportKill(robotVersion)) {
            cmdList.addAll(Arrays.asList("-k", "true"));
        }
        if (VersionManager.isRobotSupportOnlineParam(robotVersion)) {
            cmdList.addAll(Arrays.asList("-s", isOnlineMode ? "online" : "offline"));
        }
        if (VersionManager.isRobotSupportRequest(robotVersion)) {
            cmdList.addAll(Arrays.asList("-c", WebServer.getWebServicePort()));
        }
        if (StringUtils.isNotEmpty(taskUid) && VersionSortUtils.greaterOrEqual(robotVersion, "2.14.0")) {
            cmdList.addAll(Arrays.asList("--task_uid", taskUid));
        }
        return cmdList;
    }

    private void doExecuteCmd(TaskInfo taskInfo, List<String> command) {
        try {
            // Blocks for up to the task timeout, streams the robot's output to this task's output
            // handler, and runs from the robot boot path. Any exception is only logged, so a
            // failed launch shows up as a missing or unsuccessful result.json rather than as a
            // thrown error.
            ProcessUtils.executeCmd(taskInfo.getTimeout(), command,
                    Collections.singletonList(""), TaskContextManager.getInstance()
                            .getProcedureOutPutHandler(taskInfo.getUid()), InstallPaths.ROBOT_BOOT_PATH);
        } catch (Exception e) {
            LOGGER.error("execute Cmd for Job:{} occur exception", taskInfo.getJobName(), e);
        }
    }

    /**
     * Ensures the Input folder and the parameter file exist, rewrites the values on the param
     * objects returned by taskInfo.getParams(), and writes them as JSON. If the file cannot be
     * created, the method returns without writing anything.
     */
    private void parseParametersAndWriteToFile(String unzipFilePath, TaskInfo taskInfo) throws IOException {
        // 先判断是否存在Input目录
        File inputDir = CommonFileTool.newFile(unzipFilePath + File.separator + "Input");
        if (!inputDir.exists()) {
            CommonFileTool.createDirectories(inputDir.toPath());
        }
        // 创建parameter.json文件
        File paramsJsonFile = CommonFileTool
                .newFile(unzipFilePath + File.separator + AgentRelativePaths.PARAMETER_FILE_PARENT);
        if (!paramsJsonFile.exists()) {
            boolean createResult = paramsJsonFile.createNewFile();
            if (!createResult) {
                LOGGER.error("Failed to create parameter.json file.");
                return;
            }
        }

        ProcedureParams jobParams = new ProcedureParams();
        jobParams.setArguments(new ArrayList<>());
        List<ProcedureParam> params = taskInfo.getParams();
        for (ProcedureParam param : params) {
            // 把为null的值修改为空字符串
            if (param.getValue() == null) {
                param.setValue(StringUtils.EMPTY);
            }
            // 如果是敏感参数，需要加密
            if (param.getType().equals(ParamType.SENSITIVE.getType())) {
                param.setValue(PasswordUtil.encrypt(param.getValue()));
            }
            if (param.getType().equals(ParamType.CREDENTIAL.getType()) && StringUtils.isNotBlank(param.getValue())) {
                ParamCredentialValue credentialValue
                        = JsonUtils.parseObject(param.getValue(), ParamCredentialValue.class);
                String password = credentialValue.getPassword();
                if (StringUtils.isNotBlank(password)) {
                    credentialValue.setPassword(PasswordUtil.encrypt(password));
                }
                param.setValue(JsonUtils.toString(credentialValue));
            }
            // Non-blank attachment params are resolved against the unzipped procedure folder.
            if (param.getType().equals(ParamType.ATTACHMENT.getType()) && StringUtils.isNotBlank(param.getValue())) {
                ProcedurePrepareHandler.parsingFileTypeParameters(unzipFilePath, param);
            }
        }
        jobParams.setArguments(params);
        String paramsJson = JsonUtils.toString(jobParams);
        FileUtils.writeStringToFile(paramsJsonFile, paramsJson, StandardCharsets.UTF_8);
    }

    /**
     * Locates and parses the robot XML under the procedure folder, and throws an
     * AgentRuntimeException with a message key if it is missing or unparsable. The returned
     * LocalProcedure carries only name, version and unzip path. The GUI update is queued on the
     * JavaFX thread, so this method returns before the item appears.
     */
    public static LocalProcedure showProcedure(String taskUid, String procedureFilePath) {
        // 显示到GUI界面上
        File robotXml = RobotInfoParser.getRobotXmlFile(CommonFileTool.newFile(procedureFilePath));
        if (robotXml == null) {
            throw new AgentRuntimeException("process.error.scan.parse.xml.failed");
        }
        Robot robot;
        try {
            robot = RobotInfoParser.parseRobotInfo(robotXml);
        } catch (IPAXmlUnmarshalException e) {
            throw new AgentRuntimeException("process.error.scan.parse.xml.failed", e);
        }
        LocalProcedure localProcedure = new LocalProcedure();
        localProcedure.setProcedureName(robot.getName());
        localProcedure.setVersion(robot.getVersion());
        localProcedure.setUnzipPath(procedureFilePath);
        Platform.runLater(() -> ControllerManager.getController(ProcedureManagerController.class)
                .showExecutingProcedure(taskUid, localProcedure));
        return localProcedure;
    }

    @Override
    public void doAfterTimeout(TaskInfo taskInfo) {
        stopTask(taskInfo);
    }

    @Override
    public void stopTask(TaskInfo currentTask) {
        // A null task is ignored; otherwise the robot process is killed by task uid.
        if (Objects.nonNull(currentTask)) {
            ProcedureExecuteService.getInstance().killRobotProcess(currentTask.getUid());
        }
    }
}
