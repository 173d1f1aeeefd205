/*
 * Drives real-time upload of procedure logs. start clears the stop flag and submits a consumer to
 * a pool created for "procedure-log". Every 5 seconds the consumer asks each running task's
 * ProcedureOutputHandler to push its queued lines. stop only sets the shared flag, and the loop
 * checks it once per cycle.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集任务执行日志处理类
 */
public class ProcedureLogQueueManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureLogQueueManager.class);

    private ExecutorService executorService = AgentThreadTool.newSingleThreadPool("procedure-log");

    private AtomicBoolean stopped = new AtomicBoolean(false);

    private static final ProcedureLogQueueManager PROCEDURE_LOG_QUEUE_MANAGER = new ProcedureLogQueueManager();

    public static ProcedureLogQueueManager getInstance() {
        return PROCEDURE_LOG_QUEUE_MANAGER;
    }

    /**
     * 停止采集任务执行日志处理线程
     */
    public void stop() {
        // Does not interrupt the consumer: it exits after finishing its current report and sleep,
        // so up to about 5 seconds later.
        stopped.compareAndSet(false, true);
    }

    /**
     * 启动采集任务执行日志处理线程
     */
    public void start() {
        stopped.compareAndSet(true, false);
        // Each start submits a new consumer, so it should follow a stop rather than be called
        // twice while running.
        executorService.execute(new RobotLogQueueConsumer());
    }

    class RobotLogQueueConsumer implements Runnable {

        @Override
        public void run() {
            LOGGER.info("Start to consume procedure log.");
            while (!stopped.get()) {
                try {
                    reportLogOfTasks();
                    ThreadUtils.sleep(5 * 1000);
                } catch (Exception e) {
                    LOGGER.error("Consume procedure log occur exception.", e);
                }
            }
        }
    }

    /**
     * 上报当前正在执行采集任务的日志
     */
    public void reportLogOfTasks() {
        Collection<TaskContext> taskContextList = TaskContextManager.getInstance().getTaskContextList();
        for (TaskContext taskContext : taskContextList) {
            // Only tasks that ask for real-time log upload are reported; the others never queued
            // anything in handle.
            if (taskContext.getTaskInfo().isUploadRealTimeLog()) {
                taskContext.getProcedureOutputHandler().report();
            }
        }
    }
}
