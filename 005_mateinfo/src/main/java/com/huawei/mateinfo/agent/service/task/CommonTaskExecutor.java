/*
 * Template for task executors that runs the subclass's doExecute on its own thread under the
 * task's timeout, turns every outcome into a TaskExcResult and reports it. The sequence is:
 * optionally start real-time log queueing, wait for doExecute, and map any failure to a result
 * message. After that it always shuts the thread down, writes the audit entry, flushes leftover
 * real-time output and pushes the result to the server before afterExecute runs. Subclasses supply
 * doExecute and may override afterExecute, stopTask and doAfterTimeout.
 */
package com.huawei.mateinfo.agent.service.task;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedureLogQueueManager;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContext;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContextManager;
import com.huawei.mateinfo.ipa.common.agent.JobType;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common task executor
 */
public abstract class CommonTaskExecutor implements TaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonTaskExecutor.class);

    /**
     * Timeout value meaning wait without limit; any other value is a number of minutes.
     */
    private static final int UNLIMITED = -1;

    @Override
    public void execute(TaskInfo taskInfo) {
        TaskExcResult taskResult = null;
        Future<TaskExcResult> future = null;
        // A fresh single-thread executor per task lets the timeout cancel just this run;
        // shutdownNow in finally releases it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            if (taskInfo.isUploadRealTimeLog()) {
                ProcedureLogQueueManager.getInstance().start();
            }
            future = executor.submit(() -> doExecute(taskInfo));
            // Example: a timeout of 30 waits at most 30 minutes for doExecute; -1 blocks until it
            // returns.
            if (taskInfo.getTimeout().intValue() == UNLIMITED) {
                taskResult = future.get();
            } else {
                taskResult = future.get(taskInfo.getTimeout(), TimeUnit.MINUTES);
            }
        } catch (ExecutionException e) {
            taskResult = getTaskExcResult(taskInfo, e);
        } catch (TimeoutException e) {
            // future is set here because only future.get throws TimeoutException; cancel(true)
            // interrupts the worker, then the subclass hook runs.
            future.cancel(true);
            doAfterTimeout(taskInfo);
            taskResult = getTimeoutMessage(taskInfo, e);
        } catch (Exception e) {
            // Covers anything else, such as an interrupted wait or a failure before doExecute was
            // submitted.
            taskResult = getCommonExceptionResult(taskInfo, e);
        } finally {
            executor.shutdownNow();
            // These steps run on every path: the audit entry, leftover real-time output for
            // uploading tasks, then the push.
            AuditLogService.auditResult(taskInfo, taskResult);
            if (taskInfo.isUploadRealTimeLog()) {
                uploadRealtimeLogLeft(taskInfo.getUid());
            }
            pushTaskExcResult(taskResult);
        }
        // Reached only when the finally block completed without throwing.
        afterExecute(taskResult);
    }

    /**
     *
     * @param taskInfo taskInfo
     * @param e exception
     * @return taskResult
     */
    private TaskExcResult getCommonExceptionResult(TaskInfo taskInfo, Exception e) {
        ExceptionHandler.handleBackgroundException("Failed to execute task", e);
        TaskResultMessage resultMessage = TaskResultMessage.FAILED_AND_CHECK_AGENT_LOG;
        return new TaskExcResult(taskInfo, resultMessage);
    }

    /**
     *
     * @param taskInfo taskInfo
     * @param e exp
     * @return message
     */
    private TaskExcResult getTimeoutMessage(TaskInfo taskInfo, TimeoutException e) {
        LOGGER.error("Failed to execute task cause timeout[{}]", taskInfo.getTimeout(), e);
        TaskResultMessage resultMessage = TaskResultMessage.EXECUTE_TIME_OUT;
        TaskExcResult taskExcResult = new TaskExcResult(taskInfo, resultMessage);
        taskExcResult.setAsyncOutputUpload(false);
        return taskExcResult;
    }

    /**
     *
     * @param taskInfo taskInfo
     * @param e exec
     * @return taskresult
     */
    private TaskExcResult getTaskExcResult(TaskInfo taskInfo, ExecutionException e) {
        ExceptionHandler.handleBackgroundException("Failed to execute task", e);
        String resultMsg = null;
        TaskResultMessage taskResultMessage;
        // Only an AgentRuntimeException carries a message that may name a known result; any other
        // cause reports a generic failure.
        if (e.getCause() instanceof AgentRuntimeException) {
            resultMsg = e.getCause().getMessage();
            // A message that is none of the known results still reports a failure.
            taskResultMessage = Objects.requireNonNullElse(TaskResultMessage.getTaskResultMessageByMessage(resultMsg),
                    TaskResultMessage.FAILED_AND_CHECK_AGENT_LOG);
        } else {
            taskResultMessage = TaskResultMessage.FAILED_AND_CHECK_AGENT_LOG;
        }
        // A manual stop overrides any failure message; a task without a context (a special task, or
        // one that failed before it ran) was not stopped.
        if (TaskExecuteService.isTaskStopped(taskInfo.getUid())) {
            taskResultMessage = TaskResultMessage.INTERRUPTED_MANUAL;
        }
        return new TaskExcResult(taskInfo, taskResultMessage);
    }

    /**
     * execute task
     *
     * @param taskInfo task information
     * @return task execute result
     */
    public abstract TaskExcResult doExecute(TaskInfo taskInfo);

    /**
     * after execute
     *
     * @param taskExcResult result
     */
    public void afterExecute(TaskExcResult taskExcResult) {
    }

    @Override
    public void stopTask(TaskInfo currentTask) {
    }

    protected void doAfterTimeout(TaskInfo taskInfo) {
        // 自定义超时处理过程
    }

    /**
     * Starts a result with the task's id, job name, job id and type for subclasses to fill in; the
     * uid is not copied.
     */
    protected TaskExcResult createBasicTaskResult(TaskInfo taskInfo) {
        TaskExcResult taskExcResult = new TaskExcResult();
        taskExcResult.setId(taskInfo.getId());
        taskExcResult.setJobName(taskInfo.getJobName());
        taskExcResult.setJobId(taskInfo.getJobId());
        taskExcResult.setType(taskInfo.getType());
        return taskExcResult;
    }

    /**
     * Sends whatever real-time output is still buffered; skipped when no context exists for the
     * uid.
     */
    private void uploadRealtimeLogLeft(String taskUid) {
        TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(taskUid);
        if (Objects.nonNull(taskContext)) {
            taskContext.getProcedureOutputHandler().report();
        }
    }

    /**
     * Push task result to server
     *
     * @param taskExcResult result
     */
    protected void pushTaskExcResult(TaskExcResult taskExcResult) {
        // Stopped procedure no need push result.
        if (Objects.equals(taskExcResult.getType(), Integer.valueOf(JobType.PROCEDURE.getType()))) {
            // A procedure whose context was marked stopped by stopRunningTask sends no result;
            // other types, or a procedure with no context, push as usual.
            TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(taskExcResult.getUid());
            if (taskContext != null && taskContext.isStopped()) {
                return;
            }
        }

        // When run through TaskExecuteService.executeTask, the counter still includes this task,
        // so one is subtracted: with only this task running, the server is told 0.
        taskExcResult.setRunningTaskNum(TaskExecuteService.getRunningTaskNum() - 1);
        AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.pushTaskResultUrl(), JsonUtils.toString(taskExcResult));
    }
}
