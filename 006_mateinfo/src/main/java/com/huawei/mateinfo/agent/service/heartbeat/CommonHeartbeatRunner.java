/*
 * Runs the agent's heartbeat loop: while the heartbeat service reports running, it posts one
 * heartbeat every 30 seconds and moves the client status manager online or offline from the
 * result. Each round asks the subclass for the request, sends it as JSON, and parses a
 * ResponseMessage of HeartbeatResponse. A successful reply updates tenant settings and license
 * state, runs the subclass hook, then marks the client online. A failed reply or any exception
 * marks it offline and may stop the heartbeat when the server sends a shutdown sign, no heartbeat
 * time is stored, or the last online time is over 12 hours old.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.ipa.common.agent.LicenseType;
import com.huawei.mateinfo.ipa.common.agent.dto.HeartbeatResponse;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonHeartbeatRunner implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonHeartbeatRunner.class);

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private static final long OFFLINE_12_HOUR = 12 * 60 * 60 * 1000L;

    /**
     * Pause in milliseconds after every round, whether it succeeded or failed.
     */
    private static final int INTERVAL = 30000;

    private ClientStatusManager clientStatusManager = ClientStatusManager.getInstance();

    @Override
    public void run() {
        prepare();
        // The running flag is checked before each round, so clearing it ends the loop at the next
        // check.
        while (isRunning()) {
            sendHeartbeat();
            ThreadUtils.sleep(INTERVAL);
        }
    }

    /**
     * Public so the service can send one heartbeat on the caller's thread before the loop thread
     * starts.
     */
    public void sendHeartbeat() {
        try {
            HeartbeatRequest heartbeatRequest = buildHeartbeatRequest();
            String response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.heartbeatUrl(), JsonUtils.toString(heartbeatRequest));
            ResponseMessage<HeartbeatResponse> responseMessage =
                    JsonUtils.parseObject(response, new HeartbeatResponseType());
            handleResponse(responseMessage);
        } catch (Exception e) {
            LOGGER.error("Failed to send heartbeat request to server.", e);
            // doOffline does not stamp a new heartbeat time, so needShutdown still sees the last
            // online time.
            clientStatusManager.doOffline();
            handleException(e);
            if (needShutdown(null)) {
                shutdownHeartbeat();
            }
        }
    }

    private void handleResponse(ResponseMessage<HeartbeatResponse> responseMessage) {
        // A null message, as from an unparseable body, takes the error branch.
        if (responseMessage != null && responseMessage.isSuccess()) {
            HeartbeatResponse heartbeatResponse = responseMessage.getResult();
            updateTenantInfo(heartbeatResponse);
            handleLicenseApplyResult(heartbeatResponse);
            doHandleResponse(heartbeatResponse);
            // Runs last, so if any handler above throws, the catch in sendHeartbeat marks the
            // client offline instead.
            clientStatusManager.doOnline();
        } else {
            doHandleErrorResponse(responseMessage);
            // On this path the shutdown check runs before doOffline, the reverse of the exception
            // path.
            if (needShutdown(responseMessage)) {
                shutdownHeartbeat();
            }
            clientStatusManager.doOffline();
        }
    }

    private static void handleLicenseApplyResult(HeartbeatResponse heartbeatResponse) {
        // With no license type, neither the license file nor the global license state is touched.
        if (Objects.isNull(heartbeatResponse.getLicenseType())) {
            return;
        }

        // An independent license only triggers a file download when licensed. Every other type
        // updates the global license flag, and a null expiry keeps the previous one.
        if (heartbeatResponse.getLicenseType().equals(LicenseType.INDEPENDENT_LICENSE.getType())) {
            if (heartbeatResponse.isLicensed()) {
                LicenseUtils.downloadLicenseFile(heartbeatResponse.getLicenseAttachmentId());
                LOGGER.info("Download independent license successfully.");
            }
        } else {
            ClientStatusManager.getInstance()
                    .updateGlobalLicenseStatus(heartbeatResponse.isLicensed(), heartbeatResponse.getLicenseExpireTime());
        }
    }

    protected abstract void shutdownHeartbeat();

    protected void prepare() {

    }

    protected void handleException(Exception e) {

    }

    private void updateTenantInfo(HeartbeatResponse heartbeatResponse) {
        String tenantId = heartbeatResponse.getTenantId();
        // Config is written only when the server sends a non-empty value that differs from the
        // stored one, so an unchanged tenant causes no write every 30 seconds.
        if (StringUtils.isNotEmpty(tenantId) && !tenantId.equals(RPAConfiguration.getString("tenantId"))) {
            RPAConfiguration.updateConfig("tenantId", tenantId);
        }
        String tenantName = heartbeatResponse.getTenantName();
        if (StringUtils.isNotEmpty(tenantName) && !tenantName.equals(RPAConfiguration.getString("tenantName"))) {
            RPAConfiguration.updateConfig("tenantName", tenantName);
        }
    }

    /**
     * Checks in order: a shutdown sign in the result, then a stored heartbeat time of 0, then more
     * than 12 hours since the last online time. Example: last online 13 hours ago gives 46,800,000
     * > 43,200,000, so doAfterAutoShutdown runs and true is returned.
     */
    private boolean needShutdown(ResponseMessage<HeartbeatResponse> responseMessage) {
        if (Objects.nonNull(responseMessage) && Objects.nonNull(responseMessage.getResult())) {
            HeartbeatResponse result = responseMessage.getResult();
            if (result.getShutdownSign()) {
                LOGGER.info("Shutdown agent cause get shutdown sign from orchestrator, response:{}.",
                        responseMessage.getMessage());
                return true;
            }
        }
        long lastNormalConnectTime = ClientStatusManager.getInstance().getLastHeartbeatTime();
        if (lastNormalConnectTime == 0L) {
            LOGGER.info("Shutdown agent cause heartbeat failed.");
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastNormalConnectTime) > OFFLINE_12_HOUR) {
            LOGGER.info("CurrentTimeMillis:{},time-cut:{}", currentTimeMillis, (currentTimeMillis - lastNormalConnectTime));
            LOGGER.info("Shutdown agent cause network exception occur more than 12 hours.");
            doAfterAutoShutdown();
            return true;
        }
        return false;
    }

    protected void doAfterAutoShutdown() {
    }

    protected abstract void doHandleResponse(HeartbeatResponse heartbeatResponse);

    protected abstract void doHandleErrorResponse(ResponseMessage<HeartbeatResponse> responseMessage);

    protected abstract HeartbeatRequest buildHeartbeatRequest();

    private boolean isRunning() {
        return HeartbeatService.getInstance().isRunning();
    }

    /**
     * Subclassing TypeReference keeps the full generic type so Jackson can build a ResponseMessage
     * of HeartbeatResponse.
     */
    public static class HeartbeatResponseType extends TypeReference<ResponseMessage<HeartbeatResponse>> { //NOSONAR
    }
}
