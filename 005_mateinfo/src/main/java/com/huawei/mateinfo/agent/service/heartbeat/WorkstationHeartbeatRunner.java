/*
 * Drives the workstation heartbeat. It samples CPU, memory and disk usage on a timer, sends the
 * pending samples with each heartbeat, and applies the settings the server returns. prepare starts
 * the sampling timer, which appends to a queue that buildHeartbeatRequest drains; that queue is
 * the state the timer thread shares with whichever thread builds requests. On a successful
 * response the runner refreshes the connection settings view, pulls a new CRL when the server's
 * timestamp is newer, updates the agent name, and then applies any concurrency, CPU and memory
 * limits the server sent.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.settings.ConnectionSettingController;
import com.huawei.mateinfo.agent.gui.controller.settings.GeneralSettingController;
import com.huawei.mateinfo.agent.model.Performance;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.service.task.certificate.CrlTaskExecutor;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.common.WindowsInfoUtil;
import com.huawei.mateinfo.ipa.common.agent.dto.HeartbeatResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作站心跳执行器，随心跳上报性能数据
 */

public class WorkstationHeartbeatRunner extends CommonHeartbeatRunner {
    /**
     * Sampling period in milliseconds: 5 * 60 * 1000 = 300000, so one sample is taken every five
     * minutes.
     */
    private static final int PERFORMANCE_INTERVAL = 5 * 60 * 1000;
    /**
     * When the queue holds more than 1000 samples, the oldest 100 are dropped before sending.
     */
    private static final int MAX_PERFORMANCE_SIZE = 1000;
    private static final int CLEAR_PERFORMANCE_SIZE = 100;

    /**
     * A LinkedBlockingQueue, so the timer thread can add samples while a request drains them;
     * samples pile up here between heartbeats.
     */
    private BlockingQueue<Performance> performanceInfoList = new LinkedBlockingQueue<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkstationHeartbeatRunner.class);

    @Override
    protected void prepare() {
        startPerformanceCollect();
    }

    @Override
    protected void doHandleResponse(HeartbeatResponse heartbeatResponse) {
        // 更新Agent配置信息
        updateAgentProperty(heartbeatResponse);

        // Each limit is applied only when the server sends it, so a null keeps the current
        // TaskExecuteService value.
        if (heartbeatResponse.getConcurrentNum() != null) {
            TaskExecuteService.setMaxConcurrentNum(heartbeatResponse.getConcurrentNum());
        }
        if (heartbeatResponse.getMaxCpuUsage() != null) {
            TaskExecuteService.setMaxCpuUsage(heartbeatResponse.getMaxCpuUsage());
        }
        if (heartbeatResponse.getMaxMemoryUsage() != null) {
            TaskExecuteService.setMaxMemoryUsage(heartbeatResponse.getMaxMemoryUsage());
        }
    }

    @Override
    protected void doHandleErrorResponse(ResponseMessage<HeartbeatResponse> responseMessage) {
        // A null message means the response could not be parsed, so there is no server message to
        // log.
        if (Objects.isNull(responseMessage)) {
            LOGGER.error("Failed to parse heartbeat response");
            return;
        }
        LOGGER.error("Heartbeat error response: " + responseMessage.getMessage());
    }

    @Override
    protected void shutdownHeartbeat() {
        AgentLifeCycleManager.disconnect();
    }

    @Override
    protected HeartbeatRequest buildHeartbeatRequest() {
        HeartbeatRequest heartbeatRequest = HeartbeatService.getInstance().createRequest();
        // Only agent requests carry performance data; for any other request type the queue is not
        // drained, and samples keep accumulating.
        if (heartbeatRequest instanceof AgentHeartbeatReq) {
            AgentHeartbeatReq resultRequest = (AgentHeartbeatReq) heartbeatRequest;
            resultRequest.setPerformance(getPerformanceInfo());
        }
        return heartbeatRequest;
    }

    private void updateAgentProperty(HeartbeatResponse heartbeatResponse) {
        // 更新租户信息
        updateTenantInfo();
        // 更新crl
        updateCrl(heartbeatResponse);

        // 更新agent名字
        updateAgentName(heartbeatResponse);
    }

    private void updateAgentName(HeartbeatResponse heartbeatResponse) {
        String agentName = heartbeatResponse.getName();
        if (StringUtils.isEmpty(agentName)) {
            return;
        }
        // Skips the config write and the UI update when the name has not changed.
        if (StringUtils.equals(RPAConfiguration.getString("rpa.agentName"), agentName)) {
            return;
        }
        RPAConfiguration.updateConfig("rpa.agentName", agentName);

        GeneralSettingController generalSettingController = ControllerManager.getController(
                GeneralSettingController.class);
        if (generalSettingController != null) {
            generalSettingController.showAgentName(agentName);
        }
    }

    private void updateTenantInfo() {
        ConnectionSettingController connectionSettingController = ControllerManager
                .getController(ConnectionSettingController.class);
        if (connectionSettingController != null) {
            // Runs the controller's initialize on the JavaFX application thread, which JavaFX
            // requires for UI changes.
            Platform.runLater(connectionSettingController::initialize);
        }
    }

    private void updateCrl(HeartbeatResponse heartbeatResponse) {
        String oldCrlTime = RPAConfiguration.getString("rpa.crl.time");
        String newCrlTime = heartbeatResponse.getCrlTime();
        // Both timestamps are parsed as longs, so a non-numeric value throws
        // NumberFormatException; a null or 0 value leaves the stored time and the CRL untouched.
        if (newCrlTime == null || Long.parseLong(newCrlTime) == 0) {
            return;
        }

        // Example: with 1000 stored, receiving 2000 stores 2000 and pulls the CRL, while receiving
        // 1000 again does nothing; with no stored time, any nonzero value triggers a pull.
        if (StringUtils.isEmpty(oldCrlTime) || Long.parseLong(newCrlTime) > Long.parseLong(oldCrlTime)) {
            RPAConfiguration.updateConfig("rpa.crl.time", newCrlTime);

            CrlTaskExecutor.pullCrl();
        }
    }

    private List<Performance> getPerformanceInfo() {
        // 队列过大时丢弃最早的数据
        if (performanceInfoList.size() > MAX_PERFORMANCE_SIZE) {
            performanceInfoList.drainTo(new ArrayList<Performance>(), CLEAR_PERFORMANCE_SIZE);
        }

        List<Performance> list = new ArrayList<Performance>();
        performanceInfoList.drainTo(list);
        return list;
    }

    private void startPerformanceCollect() {
        // Each call creates a new non-daemon Timer thread. The delay of 0 takes the first sample
        // at once, and later samples follow at roughly 300000 ms intervals.
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Performance performance = new Performance();
                performance.setCpuOccupancy(WindowsInfoUtil.getCpuRatioForWindows());
                performance.setUsedMemory(WindowsInfoUtil.getUsedMemory());
                performance.setFreeMemory(WindowsInfoUtil.getFreeMemory());
                performance.setWorkstationId(RPAConfiguration.getAgentId());
                performance.setSelectTime(new Date().getTime());
                performance.setUsedDisk(WindowsInfoUtil.getUsedDisk());
                performance.setFreeDisk(WindowsInfoUtil.getFreeDisk());
                performanceInfoList.add(performance);
            }
        };

        timer.schedule(timerTask, 0, PERFORMANCE_INTERVAL);
    }

    @Override
    protected void doAfterAutoShutdown() {
        EventLogService.getInstance().saveEventLog(
                EventType.ERROR, ResourceHelper.getString("logs.event.disconnect.after.12hTrying"));
    }

    @Override
    protected void handleException(Exception e) {
        ExceptionHandler.handleBackgroundException("Heartbeat runner occur exception", e);
    }
}
