/*
 * Routes a received task to the singleton executor registered for its numeric job type, logging
 * before and after the run. A static map, filled once when the class loads, ties six JobType codes
 * to executor instances. Both execute and stopTask look the executor up by taskInfo.getType() and
 * pass the same TaskInfo on, so a task is stopped through the executor matching the type it
 * carries.
 */
package com.huawei.mateinfo.agent.service.task;

import com.huawei.mateinfo.agent.service.task.agent.AgentUpgradeTaskExecutor;
import com.huawei.mateinfo.agent.service.task.certificate.CertificateTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.esn.EsnTaskExecutor;
import com.huawei.mateinfo.agent.service.task.liscense.LicenseTaskExecutor;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedureTaskExecutor;
import com.huawei.mateinfo.agent.service.task.robot.RobotUpgradeTaskExecutor;
import com.huawei.mateinfo.ipa.common.agent.JobType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor Dispatcher
 *
 */
public class TaskExecutorFacade {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskExecutorFacade.class);

    /**
     * Keyed by the integer JobType.getType() code rather than the enum, because TaskInfo carries
     * only that integer.
     */
    private static Map<Integer, TaskExecutor> TASK_TYPE_HANDLER_MAP = initTaskExecutor();

    private static Map<Integer, TaskExecutor> initTaskExecutor() {
        Map<Integer, TaskExecutor> taskTypeHandlerMap = new HashMap<>();
        taskTypeHandlerMap.put(JobType.PROCEDURE.getType(), ProcedureTaskExecutor.getInstance());
        taskTypeHandlerMap.put(JobType.ESN.getType(), EsnTaskExecutor.getInstance());
        taskTypeHandlerMap.put(JobType.LICENSE.getType(), LicenseTaskExecutor.getInstance());
        taskTypeHandlerMap.put(JobType.UPGRADE_AGENT.getType(), AgentUpgradeTaskExecutor.getInstance());
        taskTypeHandlerMap.put(JobType.UPGRADE_ROBOT.getType(), RobotUpgradeTaskExecutor.getInstance());
        taskTypeHandlerMap.put(JobType.CERTIFICATE.getType(), CertificateTaskExecutor.getInstance());

        return taskTypeHandlerMap;
    }

    private static TaskExecutor getExecutor(TaskInfo taskInfo) {
        // Plain map lookup on the task's type code; the six registered codes are the only ones
        // that resolve to an executor.
        return TASK_TYPE_HANDLER_MAP.get(taskInfo.getType());
    }

    /**
     * execute task
     * @param taskInfo taskInfo
     */
    public static void execute(TaskInfo taskInfo) {
        LOGGER.info("Receive task from server :{}", taskInfo);
        // The finish line is logged only after the executor's execute returns; if it throws, the
        // exception passes to the caller and nothing more is logged.
        getExecutor(taskInfo).execute(taskInfo);
        LOGGER.info("Finish task:{}", taskInfo);
    }

    /**
     * The task is stopped by a special method
     */
    public static void stopTask(TaskInfo currentTask) {
        // Finds the executor through the same type lookup as execute, so the stop request reaches
        // the executor that handles this task type.
        getExecutor(currentTask).stopTask(currentTask);
    }
}
