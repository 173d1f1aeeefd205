/*
 * Runs, stops and pre-checks robot procedures for the client. executeProcedure first stamps and
 * saves the run time and writes the parameters to JSON. Procedures from the MC source are then
 * reloaded from the repository and sent to the server as a create-task request with masked
 * parameters. Local procedures instead show a notification, launch the robot command through
 * ProcessUtils, save a task history entry and delete a one-time schedule. Stopping either
 * interrupts a server task found in TaskContextManager and reports it, or kills the local robot
 * python process. The class is transactional and executeProcedure is synchronized, so concurrent
 * calls on the bean run one after another.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Sets;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedureTaskExecutor;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContext;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContextManager;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.common.DefaultCmdPipeOutputHandler;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.agent.param.TaskSaveParam;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exposes services external to the procedure module for procedure execution
 * Including invoking and stopping procedure processes
 */
@Service
@Transactional
public class ProcedureExecuteService {

    /**
     * These repositories and services are injected by Spring.
     */
    @Resource
    private TaskHistoryService taskHistoryService;
    @Resource
    private ProcedureParamService procedureParamService;
    @Resource
    private ProcedureScheduleService procedureScheduleService;
    @Resource
    private LocalProcedureRepository localProcedureRepository;
    @Resource
    private TaskScheduledRepository taskScheduledRepository;

    /**
     * This gives code that has no injection access to the Spring-managed instance.
     */
    public static ProcedureExecuteService getInstance() {
        return ClientBeanFactory.getBean(ProcedureExecuteService.class);
    }

    /**
     * This is a fixed, read-only set of job-failure message keys; the split literal forms
     * error.job.noExist.
     */
    public static final Set<String> JOB_FAILED_I18N_KEY_SET = Collections.unmodifiableSet(Sets.newHashSet("error.job"
            + ".noExist", "error.task.create.job.is.suspend", "error.job.procedure.upgrade",
            "error.job.workstation.update.or.unbound"));


    /**
     * For MC procedures the stored record replaces the argument, but the scheduled id exists only
     * on the argument, so it is saved before the reload and put back after it.
     */
    public synchronized void executeProcedure(LocalProcedure localProcedure) {
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            Long scheduledId = localProcedure.getScheduledId();
            localProcedure = localProcedureRepository.findByJobIdAndProcedureId(
                    localProcedure.getJobId(), localProcedure.getProcedureId());
            localProcedure.setScheduledId(scheduledId);
        }
        // The run time is persisted before launching, so it records the start even if execution
        // later fails.
        localProcedure.setLastRunTime(new Date().getTime());
        localProcedureRepository.save(localProcedure);
        String procedureDirPath = localProcedure.getUnzipPath();
        // The parameters are written to JSON for both sources, before the branch.
        procedureParamService.saveProcedureParamToJson(localProcedure);

        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            // The MC path only creates the server task. The returned TaskInfo is not used, and no
            // local history is written nor schedule removed here.
            sendCreateTaskRequest(localProcedure);
        } else {
            showExecutingTip(localProcedure);
            List<String> command = ProcedureTaskExecutor.getInstance().getRobotCmd(procedureDirPath, false, "");
            AuditLogService.log("Execute procedure", localProcedure.getProcedureName() + " "
                    + localProcedure.getVersion(), "Start executing", "Success");
            // 删除普通流程输出目录内容
            CommonFileTool.deleteFile(localProcedure.getUnzipPath() + File.separator + "Output");
            // The history start time is taken before the process is launched.
            TaskHistory taskHistory = new TaskHistory();
            taskHistory.setStartTime(new Date().getTime());
            try {
                ProcessUtils.executeCmd(-1, command, Collections.singletonList(""),
                        DefaultCmdPipeOutputHandler.getInstance(), InstallPaths.ROBOT_BOOT_PATH);
            } catch (AgentRuntimeException e) {
                // The launch exception is not rethrown; an error message is attached only when the
                // recorded result is FAILED.
                if (Objects.equals(taskHistoryService.getExecuteResult(localProcedure),
                        TaskStatus.FAILED.getStatus())) {
                    taskHistory.setErrorMsg("process.error.execute");
                }
            } finally {
                // The status is read from getExecuteResult whether or not the launch threw, and
                // the entry is saved in the finally block so every local run leaves a history
                // record.
                taskHistory.setStatus(taskHistoryService.getExecuteResult(localProcedure));
                taskHistoryService.save(taskHistory, localProcedure);
            }
            // 执行完后需要删除仅执行一次任务
            removeScheduleIfOnce(localProcedure);
        }
    }

    /**
     * This does nothing for run-now executions (null scheduled id). It throws
     * AgentRuntimeException if the id points to a schedule that no longer exists.
     */
    public void removeScheduleIfOnce(LocalProcedure localProcedure) {
        if (Objects.nonNull(localProcedure.getScheduledId())) {
            TaskScheduled taskScheduled = taskScheduledRepository.findById(localProcedure.getScheduledId())
                    .orElseThrow(() -> new AgentRuntimeException("task scheduled not exist"));
            if (taskScheduled.getScheduleType() == ScheduleType.ONCE.getType()) {
                procedureScheduleService.deleteScheduleTask(taskScheduled);
            }
        }
    }

    /**
     * Stop the process of procedure
     *
     * @param taskUid 流程对应的任务uid
     */
    public void stopRunningProcedure(String taskUid) {
        // A task uid with no registered context is treated as a local run.
        TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(taskUid);
        // 本地流程
        if (taskContext == null) {
            // The kill is matched by process name and the antrobot.pyc argument, not by taskUid,
            // so it is not tied to a single procedure.
            killRobotProcess();
            return;
        }
        TaskInfo taskInfo = taskContext.getTaskInfo();
        interruptMCTask(taskInfo);
        AuditLogService.log("Stop procedure", taskInfo.getProcedureName(), "", "Success");
    }

    /**
     * The task is stopped locally first, then its result is pushed to the server.
     */
    private void interruptMCTask(TaskInfo taskInfo) {
        TaskExecuteService.stopRunningTask(taskInfo.getUid());
        TaskExcResult taskExcResult = new TaskExcResult(taskInfo,
                TaskResultMessage.INTERRUPTED_MANUAL);
        // This explicit result string accompanies the manual-interruption message in the pushed
        // payload.
        taskExcResult.setResult("interrupted");
        taskExcResult.setAsyncOutputUpload(false);
        // The count excludes the task being stopped; for example, 3 running tasks are reported as
        // 2.
        taskExcResult.setRunningTaskNum(TaskExecuteService.getRunningTaskNum() - 1);
        AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.pushTaskResultUrl(),
                JsonUtils.toString(taskExcResult));
    }

    /**
     * Check procedures executable environment
     */
    public void checkExecutable() {
        // The robot python runtime is required on every OS.
        if (!CommonFileTool.newFile(InstallPaths.ROBOT_PYTHON_PATH).exists()) {
            throw new AgentRuntimeException("process.error.robotExe.not.exist");
        }
        // A licence is checked only on Windows, and either a global licence or an independent .bin
        // licence file is enough.
        if (OSUtils.isWindowsOS()
                && !ClientStatusManager.getInstance().hasGlobalLicense() && !existIndependentLicense()) {
            throw new AgentRuntimeException("process.error.license.not.exist");
        }
    }

    public void showExecutingTip(LocalProcedure localProcedure) {
        // The job-name line is added only for procedures that carry a job name.
        String jobNameMsg = localProcedure.getJobName() == null ? "" :
                ResourceHelper.getString("schedule.notify.jobMsg", localProcedure.getJobName()) + "\n";
        String exeMsg = ResourceHelper.getString("schedule.notify.content",
                localProcedure.getProcedureName(), localProcedure.getVersion());
        GUIUtils.displayMessage(jobNameMsg + exeMsg);
    }

    /**
     * This subclass keeps the generic type ResponseMessage<TaskInfo> available so JSON parsing can
     * build the nested TaskInfo.
     */
    private static class ResponseMessageMap extends TypeReference<ResponseMessage<TaskInfo>> {
    }

    private TaskInfo sendCreateTaskRequest(LocalProcedure localProcedure) {
        String response = AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.createTaskUrl(),
                JsonUtils.toString(buildTaskRequest(localProcedure)));
        ResponseMessage<TaskInfo> responseMessage = JsonUtils.parseObject(response, new ResponseMessageMap());
        return responseMessage.getResult();
    }

    private TaskInfo buildTaskRequest(LocalProcedure localProcedure) {
        TaskInfo task = TaskInfo.createByLocalProcedure(localProcedure);
        // Parameters saved for the scheduled task type are used when a scheduled id is present;
        // otherwise the run-now parameters are used.
        List<ProcedureParam> params = procedureParamService.findAllByProcedureIdAndTaskType(localProcedure.getId(),
                localProcedure.getScheduledId() != null ? TaskType.SCHEDULED.getType() : TaskType.RUN_NOW.getType());
        List<TaskSaveParam> saveParams = convertParams(params);
        TaskExtendInfo taskExtendInfo = new TaskExtendInfo();
        taskExtendInfo.setParams(saveParams);
        task.setTaskExtendInfo(taskExtendInfo);
        return task;
    }

    private List<TaskSaveParam> convertParams(List<ProcedureParam> params) {
        List<TaskSaveParam> saveParams = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(params)) {
            for (ProcedureParam param : params) {
                TaskSaveParam saveParam = new TaskSaveParam();
                // copyProperties copies the same-named properties from the stored parameter into
                // the request parameter.
                BeanUtils.copyProperties(param, saveParam);
                // 附件类型参数 & 敏感参数被脱敏处理
                if (ParamType.ATTACHMENT.getType().equals(saveParam.getType())
                        || ParamType.SENSITIVE.getType().equals(saveParam.getType())) {
                    // Attachment and sensitive values are cleared before the request is built, so
                    // they are not included in it.
                    saveParam.setValue(null);
                }
                if (ParamType.CREDENTIAL.getType().equals(saveParam.getType())) {
                    // A credential value is JSON; only its password is blanked and the other
                    // fields are sent unchanged.
                    ParamCredentialValue value = JsonUtils.parseObject(saveParam.getValue(), ParamCredentialValue.class);
                    value.setPassword("");
                    saveParam.setValue(JsonUtils.toString(value));
                }
                saveParams.add(saveParam);
            }
        }
        // This returns an empty list when params is null or empty.
        return saveParams;
    }

    /**
     * 检测指定路径下是否已配置独立的授权
     *
     * @return 是否存在独立授权文件
     */
    private boolean existIndependentLicense() {
        // The user licence directory is checked before the installation one.
        return existLicenseFile(UserPaths.ROBOT_LICENSE_DIR) ||
                existLicenseFile(InstallPaths.ROBOT_LICENSE_DIR);
    }

    /**
     * 判断指定目录下是否已配置授权
     *
     * @param filePath 待检验目录
     * @return 是否存在授权文件
     */
    private boolean existLicenseFile(String filePath) {
        File userLicense = CommonFileTool.newFile(filePath);
        if (!userLicense.exists()) {
            return false;
        }
        File[] fileList = userLicense.listFiles();
        // ArrayUtils.isEmpty also covers the null that listFiles returns for an unreadable
        // directory.
        if (ArrayUtils.isEmpty(fileList)) {
            return false;
        }
        // Any file ending in .bin counts as a licence; its content is not inspected.
        return Stream.of(fileList).anyMatch(file -> file.getName().endsWith(".bin"));
    }

    /**
     * Without an argument, processes are matched on the antrobot.pyc command parameter.
     */
    public void killRobotProcess() {
        killRobotProcess("antrobot.pyc");
    }

    public void killRobotProcess(String commandParam) {
        ProcessUtils.killProcess(RPAConstants.ANT_ROBOT_NAME_PYTHON, commandParam);
    }
}
