/*
 * Starts and stops the heartbeat loop. start sends one heartbeat on the caller's thread, then, if
 * the service was not already running, sets the running flag and hands the runner to a
 * single-thread pool. The runner keeps looping while isRunning is true. stop clears the flag,
 * tells the server the agent is disconnecting, and then shuts the pool down.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonHeartbeatService implements HeartbeatService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonHeartbeatService.class);
    /**
     * compareAndSet on this flag lets only one start or stop call take effect at a time; any
     * repeat call is logged and ignored.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private ExecutorService heartbeatChecker;

    protected CommonHeartbeatService() {
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    public void start() {
        CommonHeartbeatRunner runner = getHeartbeatRunner();
        // Sent before the running check, so a repeated start still sends one extra heartbeat.
        runner.sendHeartbeat();
        if (running.compareAndSet(false, true)) {
            heartbeatChecker = AgentThreadTool.newSingleThreadPool("Heartbeat");
            heartbeatChecker.execute(runner);
        } else {
            LOGGER.error("Failed to start heartbeat service. The service is running.");
        }
    }

    @Override
    public void stop() {
        // Clearing the flag first makes the runner loop stop at its next check; the disconnect
        // request is sent before the worker thread is interrupted.
        if (running.compareAndSet(true, false)) {
            disconnect();
            heartbeatChecker.shutdownNow();
        } else {
            LOGGER.error("Failed to stop heartbeat service. The service is not running.");
        }
    }

    protected abstract Map<String, Object> buildDisConnectRequest();

    /**
     * Failures are logged and never thrown, so stop always goes on to shut the pool down.
     */
    private void disconnect() {
        Map<String, Object> request = buildDisConnectRequest();
        String response;
        try {
            response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.disconnect(), JsonUtils.toString(request));
        } catch (AgentRuntimeException | HttpRuntimeException e) {
            LOGGER.error("Failed to update agent offline status to orchestrator.", e);
            return;
        }
        Map<String, Object> responseMap = JsonUtils.parseToMap(response);
        // The success value is compared as text, so a Boolean true or the string "true" both pass,
        // while a missing key becomes "null" and fails.
        if (responseMap == null || !"true".equals(responseMap.get("success") + "")) {
            LOGGER.error("Failed to update agent offline status to orchestrator.");
            return;
        }
        LOGGER.info("Send agent offline status to orchestrator successfully.");
    }
}
