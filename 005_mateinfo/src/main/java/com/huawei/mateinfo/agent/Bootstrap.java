/*
 * Starts and stops the agent's background work. start and stop control the heartbeat, stop also
 * pauses the task services, and startTaskServices is called by AgentStatusManager.postOnline when
 * the agent comes online. Both task-service methods branch on RPAConfiguration.isConnector:
 * connector mode drives only the RDP connection service, and other modes drive the robot, task,
 * screen-record and output-upload managers.
 */
package com.huawei.mateinfo.agent;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.record.ScreenRecordUploadManager;
import com.huawei.mateinfo.agent.service.connection.RdpConnectionService;
import com.huawei.mateinfo.agent.service.login.GamResponseHandler;
import com.huawei.mateinfo.agent.service.robot.RobotProgramManagement;
import com.huawei.mateinfo.agent.service.task.AgentTaskService;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedureLogQueueManager;
import com.huawei.mateinfo.agent.service.upload.RobotOutputUploadManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bootstrap {
    private static final Logger LOGGER = LoggerFactory.getLogger(Bootstrap.class);

    public static void start() {
        LOGGER.info("Begin to bootstrap AgentMode...");
        // Only the heartbeat starts here; task services follow later, through startTaskServices,
        // once the status manager sees an online transition.
        HeartbeatService.getInstance().start();
        LOGGER.info("Finished to bootstrap AgentMode.");
    }

    public static void stop() {
        HeartbeatService.getInstance().stop();
        // Task services are paused as well, so stopping the heartbeat also stops background task
        // work.
        pauseTaskServices();
    }

    public static void startTaskServices() {
        if (RPAConfiguration.isConnector()) {
            RdpConnectionService.getInstance().start();
        } else {
            RobotProgramManagement.getInstance().start();
            AgentTaskService.getInstance().start();
            ScreenRecordUploadManager.getInstance().start();
            RobotOutputUploadManager.getInstance().start();
        }
        // Enables response retries; AgentLifeCycleManager.disconnect calls stopRetry when it
        // disconnects an online session.
        GamResponseHandler.setNeedRetry(true);
        LOGGER.info("Background services started.");
    }

    public static void pauseTaskServices() {
        if (RPAConfiguration.isConnector()) {
            // isConnector is read again at pause time, so the branch taken matches
            // startTaskServices only while that configuration value stays unchanged.
            RdpConnectionService.getInstance().pause();
        } else {
            AgentTaskService.getInstance().pause();
            ProcedureLogQueueManager.getInstance().stop();
            ScreenRecordUploadManager.getInstance().pause();
            RobotOutputUploadManager.getInstance().pause();
        }
        LOGGER.warn("Background services paused.");
    }

}
