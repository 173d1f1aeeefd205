/*
 * Process-wide singleton that runs two background loops: one polls the server for a new task and
 * hands it to TaskExecuteService, the other asks the server which running tasks were stopped and
 * kills them. Both loops share the running flag, so start launches them, and pause or shutdown
 * make them leave after their current sleep. The most recently pulled task is kept in a volatile
 * field that the stopper loop, AgentInfoService and the stop methods read. Pulling is held back
 * while the robot package is missing, an upgrade is in progress, a client reset is pending or the
 * executor reports busy.
 */
package com.huawei.mateinfo.agent.service.task;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.robot.RobotProgramManagement;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContextManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task service of agent manager
 */
public class AgentTaskService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentTaskService.class);

    private static final AgentTaskService INSTANCE = new AgentTaskService();

    /**
     * Delay in milliseconds (5 s) between iterations of both loops, and the wait quoted in the
     * not-ready warnings.
     */
    private static final int PULL_TASK_INTERVAL = 5000;

    /**
     * Last task handed out by the pull loop; it is assigned on the pull thread and read from other
     * threads, hence volatile. Stays null until the first task arrives.
     */
    private volatile TaskInfo taskInfo;

    /**
     * Set by either stopCurrentTask overload and cleared when the next task is taken from the
     * server.
     */
    private AtomicBoolean stopCurrentTask = new AtomicBoolean(false);

    private ExecutorService taskPuller;

    private ExecutorService taskStopper;

    private AtomicBoolean running = new AtomicBoolean(false);

    private AtomicBoolean agentIsUpgrade = new AtomicBoolean(false);

    /**
     * While true, isReadyToRun refuses to pull.
     */
    private AtomicBoolean clientNeedReset = new AtomicBoolean(false);

    /**
     * private constructor
     */
    private AgentTaskService() {
        // do nothing
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * start task pull and stop service
     */
    public void start() {
        // compareAndSet turns a second start call into a logged no-op while the loops run.
        // Executors are recreated only if absent or shut down, so start after pause reuses the
        // existing threads.
        if (running.compareAndSet(false, true)) {
            if(taskPuller == null || taskPuller.isShutdown()) {
                taskPuller = AgentThreadTool.newSingleThreadPool("Task-Pull");
            }
            if(taskStopper == null || taskStopper.isShutdown()) {
                taskStopper = AgentThreadTool.newSingleThreadPool("Task-Stop");
            }
            taskPuller.execute(new TaskPullRunner());
            taskStopper.execute(new TaskPullStopper());
        } else {
            LOGGER.error("Task service have been started.");
        }
    }

    /**
     * shutdown task pull and stop service
     */
    public void shutdown() {
        // Clearing running first lets the loops leave on their own; shutdownNow then interrupts
        // the worker threads.
        pause();
        taskPuller.shutdownNow();
        taskStopper.shutdownNow();
    }

    /**
     * pause task pull and stop service
     */
    public void pause() {
        running.set(false);
    }

    public boolean isUpgrade() {
        return agentIsUpgrade.get();
    }

    /**
     * compareAndSet keeps these idempotent: repeated starts or repeated ends leave the flag as it
     * is.
     */
    public void startUpgrade() {
        agentIsUpgrade.compareAndSet(false, true);
    }

    public void endUpgrade() {
        agentIsUpgrade.compareAndSet(true, false);
    }

    public static AgentTaskService getInstance() {
        return INSTANCE;
    }

    public void stopCurrentTask() {
        TaskExecutorFacade.stopTask(taskInfo);
        stopCurrentTask.compareAndSet(false, true);
    }

    /**
     * Stamps the given uid onto the current task before asking the facade to stop it, so the stop
     * targets that uid.
     */
    public void stopCurrentTask(String uid) {
        taskInfo.setUid(uid);
        TaskExecutorFacade.stopTask(taskInfo);
        stopCurrentTask.compareAndSet(false, true);
    }

    /**
     * runner of task pull service
     */
    class TaskPullRunner implements Runnable {
        @Override
        public void run() {
            LOGGER.info("Begin to pull task from server");
            while (running.get()) {
                try {
                    // continue still runs the finally block, so every skipped or empty poll waits
                    // the full interval before retrying.
                    if (!isReadyToRun()) {
                        continue;
                    }
                    ResponseMessage<TaskInfo> responseMessage = sendPullRequest();
                    if (Objects.isNull(responseMessage.getResult())) {
                        continue;
                    }
                    // A newly taken task clears any stop request left from the previous one before
                    // it replaces the current task.
                    stopCurrentTask.compareAndSet(true, false);
                    taskInfo = responseMessage.getResult();
                    // Procedure tasks are queued and this returns at once; any other type runs on
                    // this thread, so polling pauses until it finishes.
                    TaskExecuteService.startTask(taskInfo);
                } catch (Exception e) {
                    ExceptionHandler.handleBackgroundException("Running task occur exception", e);
                } finally {
                    ThreadUtils.sleep(PULL_TASK_INTERVAL);
                }
            }
        }

        /**
         * Posts the pull request and parses the reply; an unparseable reply throws, which the loop
         * logs before sleeping. A parsed reply with no result means no task is waiting.
         */
        private ResponseMessage<TaskInfo> sendPullRequest() {
            String response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.pullTaskUrl(), JsonUtils.toString(buildPullRequest()));
            ResponseMessage<TaskInfo> responseMessage = JsonUtils.parseObject(response,
                    new TypeReference<ResponseMessage<TaskInfo>>() {
                    });
            if (responseMessage == null) {
                throw new AgentRuntimeException("Pull task response is not valid:[type of response] json:" + response);
            }
            return responseMessage;
        }

        /**
         * Reports this workstation's id, how many tasks it is running and whether one holds it
         * exclusively, so the server can decide what to hand out.
         */
        private Map<String, Object> buildPullRequest() {
            Map<String, Object> request = new HashMap<>();
            request.put("workstationId", RPAConfiguration.getAgentId());
            request.put("runningTaskNum", TaskExecuteService.getRunningTaskNum());
            request.put("runningExclusively", TaskExecuteService.isRunningExclusively());
            return request;
        }
    }

    /**
     * Checks run in order: package installed, no upgrade, no reset pending, then executor
     * capacity. The first failing check logs its reason, except the busy case, which returns
     * quietly.
     */
    private boolean isReadyToRun() {
        if (!RobotProgramManagement.getInstance().isPackageReady()) {
            LOGGER.warn("Robot program has not install yet, wait {} millis", PULL_TASK_INTERVAL);
            return false;
        }
        if (isUpgrade()) {
            LOGGER.warn("Agent is upgrading, wait {} millis", PULL_TASK_INTERVAL);
            return false;
        }
        if (clientNeedReset.get()) {
            LOGGER.warn("Client is resetting, wait {} millis", PULL_TASK_INTERVAL);
            return false;
        }
        return !TaskExecuteService.isBusy();
    }

    /**
     * runner of task stopper
     */
    class TaskPullStopper implements Runnable {
        @Override
        public void run() {
            while (running.get()) {
                // Stop polling starts only once a task has been pulled; after that it runs every
                // interval even when nothing is running.
                if (Objects.nonNull(taskInfo)) {
                    try {
                        List<TaskInfo> stoppedTaskList = getStoppedTaskList();
                        TaskExecuteService.stopRunningTask(stoppedTaskList);
                    } catch (Exception e) {
                        ExceptionHandler.handleBackgroundException("Stopping task occur exception", e);
                    }
                }
                ThreadUtils.sleep(PULL_TASK_INTERVAL);
            }
        }

        /**
         * Zero running ids means no request; one id uses the single-task endpoint; two or more are
         * checked in one batch request.
         */
        private List<TaskInfo> getStoppedTaskList() {
            List<String> taskIdList = TaskContextManager.getInstance().getRunningTaskIdList();
            if (taskIdList.size() == 0) {
                return Collections.emptyList();
            }
            if (taskIdList.size() == 1) {
                TaskInfo stoppedTask = checkTaskStopped(taskIdList.get(0));
                return stoppedTask == null ? Collections.emptyList() : Collections.singletonList(stoppedTask);
            }
            return checkTasksStopped(taskIdList);
        }

        private List<TaskInfo> checkTasksStopped(List<String> taskIdList) {
            Map<String, Object> request = new HashMap<>();
            request.put("workstationId", RPAConfiguration.getAgentId());
            request.put("taskIdList", taskIdList);
            String response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.pullStopTaskListUrl(), JsonUtils.toString(request));
            ResponseMessage<List<TaskInfo>> responseMessage = JsonUtils.parseObject(response,
                    new TypeReference<ResponseMessage<List<TaskInfo>>>() {
                    });
            return responseMessage.getResult();
        }

        private TaskInfo checkTaskStopped(String taskId) {
            Map<String, Object> request = new HashMap<>();
            request.put("workstationId", RPAConfiguration.getAgentId());
            request.put("taskId", taskId);
            String response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.pullStopTaskUrl(), JsonUtils.toString(request));
            ResponseMessage<TaskInfo> responseMessage = JsonUtils.parseObject(response,
                    new TypeReference<ResponseMessage<TaskInfo>>() {
                    });
            return responseMessage.getResult();
        }
    }

    public TaskInfo getCurrentTask() {
        return taskInfo;
    }
}
