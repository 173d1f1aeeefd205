/*
 * Static dispatcher that runs pulled tasks and tracks how loaded the agent is. Procedure tasks go
 * to a shared pool of 10 threads and other types run on the caller's thread. Both pass through the
 * same bracket that counts running tasks, raises an exclusive flag for non-concurrent tasks and
 * removes the task context at the end. The pull loop consults isBusy and the counters before
 * asking for work, and the stop loop marks contexts stopped so the executor can report a manual
 * interruption.
 */
package com.huawei.mateinfo.agent.service.task;

import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContext;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContextManager;
import com.huawei.mateinfo.common.WindowsInfoUtil;
import com.huawei.mateinfo.ipa.common.agent.ConcurrencyStatus;
import com.huawei.mateinfo.ipa.common.agent.JobType;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * task execute service
 */
public class TaskExecuteService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskExecuteService.class);

    /**
     * Default limit of one concurrent task; with this value any running task makes isBusy true.
     */
    private static int maxConcurrentNum = 1;

    /**
     * CPU limit in whole percent, compared with > so exactly 85 still counts as free; the memory
     * limit below follows the same rule.
     */
    private static int maxCpuUsage = 85;

    private static int maxMemoryUsage = 85;

    private static AtomicBoolean runningExclusively = new AtomicBoolean(false);

    private static AtomicInteger runningTaskNum = new AtomicInteger(0);

    private static ExecutorService executeServicePool = Executors.newFixedThreadPool(10);

    public static void startTask(TaskInfo taskInfo) {
        if (taskInfo.getType().intValue() == JobType.PROCEDURE.getType()) {
            startScriptTask(taskInfo);
        } else {
            startMaintainTask(taskInfo);
        }
    }

    private static void startScriptTask(TaskInfo taskInfo) {
        // Returns at once; the pool queues tasks beyond its 10 threads.
        executeServicePool.execute(() -> executeTask(taskInfo));
    }

    private static void executeTask(TaskInfo taskInfo) {
        try {
            TaskExecuteService.beforeTask(taskInfo);
            TaskExecutorFacade.execute(taskInfo);
        } catch (Exception e) {
            ExceptionHandler.handleBackgroundException("Execute task occur exception", e);
        } finally {
            // In finally so the counter, the exclusive flag and the task context are restored even
            // when execution throws.
            TaskExecuteService.afterTask(taskInfo);
        }
    }

    private static void beforeTask(TaskInfo taskInfo) {
        runningTaskNum.getAndIncrement();
        if (isTaskRunningExclusively(taskInfo)) {
            runningExclusively.set(true);
        }
    }

    private static void afterTask(TaskInfo taskInfo) {
        runningTaskNum.getAndDecrement();
        if (isTaskRunningExclusively(taskInfo)) {
            runningExclusively.set(false);
        }
        TaskContextManager.getInstance().removeTaskContext(taskInfo.getUid());
    }

    private static void startMaintainTask(TaskInfo taskInfo) {
        executeTask(taskInfo);
    }

    /**
     * Maintenance tasks, and any task whose concurrency support is missing or turned off, run
     * alone.
     */
    private static boolean isTaskRunningExclusively(TaskInfo taskInfo) {
        return taskInfo.getType().intValue() == JobType.MAINTENANCE_TYPE.getType() || taskInfo.getSupportConcurrency() == null ||
            taskInfo.getSupportConcurrency().intValue() == ConcurrencyStatus.TURN_OFF.getStatus();
    }

    /**
     * stop process
     *
     * @param taskList task list
     */
    public static void stopRunningTask(List<TaskInfo> taskList) {
        for (TaskInfo taskInfo : taskList) {
            stopRunningTask(taskInfo.getUid());
        }
    }

    /**
     * stop process
     *
     * @param taskUid stop process
     */
    public static void stopRunningTask(String taskUid) {
        // 关闭机器人进程
        ProcedureExecuteService.getInstance().killRobotProcess(taskUid);
        // Marks the context after killing the process so isTaskStopped turns true; with no
        // context, only the kill happens.
        TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(taskUid);
        if (taskContext != null) {
            taskContext.setStopped(true);
        }
    }

    /**
     * CommonTaskExecutor uses this to turn a failure into a manual interruption; false when the
     * context is gone or was never created.
     */
    public static boolean isTaskStopped(String taskUid) {
        TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(taskUid);
        return taskContext != null && taskContext.isStopped();
    }

    public static void setMaxConcurrentNum(int maxConcurrentNum) {
        TaskExecuteService.maxConcurrentNum = maxConcurrentNum;
    }

    public static int getRunningTaskNum() {
        return runningTaskNum.get();
    }

    /**
     * Example: with maxConcurrentNum 3 and one task running, CPU at 90 makes it busy; with nothing
     * running, resource usage is never checked.
     */
    public static boolean isBusy() {
        if (isRunningExclusively()) {
            return true;
        }
        if (isRunningTaskNumMax()) {
            return true;
        }
        return isRunning() && isResourceUsageMax();
    }

    public static boolean isRunningExclusively() {
        return runningExclusively.get();
    }

    private static boolean isRunningTaskNumMax() {
        return runningTaskNum.get() >= maxConcurrentNum;
    }

    private static boolean isResourceUsageMax() {
        int currentCpuUsage = WindowsInfoUtil.getCpuRatioForWindows();
        int currentMemoryUsage = getMemoryOccupancy();

        return currentCpuUsage > maxCpuUsage || currentMemoryUsage > maxMemoryUsage;
    }

    /**
     * 获取内存占用率
     *
     * @return 内存占用率, 单位百分比
     */
    private static int getMemoryOccupancy() {
        // Percent of memory in use, truncated: a total of 16000 and free memory of 4000 give 75.
        long totalMemory = WindowsInfoUtil.getTotalMemory();
        long freeMemory = WindowsInfoUtil.getFreeMemory();

        double ratio = ((double) (totalMemory - freeMemory) / totalMemory);
        return (int) (ratio * 100);
    }

    public static boolean isRunning() {
        return runningTaskNum.get() > 0;
    }

    public static void setMaxCpuUsage(int maxCpuUsage) {
        TaskExecuteService.maxCpuUsage = maxCpuUsage;
    }

    public static void setMaxMemoryUsage(int maxMemoryUsage) {
        TaskExecuteService.maxMemoryUsage = maxMemoryUsage;
    }
}
