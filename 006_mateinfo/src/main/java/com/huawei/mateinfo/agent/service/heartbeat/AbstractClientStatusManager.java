/*
 * Tracks whether the agent's connection is online or offline in memory and persists that status,
 * with the time of the last successful heartbeat, as JSON in a file the subclass supplies.
 * doOnline and doOffline first work out whether the status really changed, then save it, then pass
 * that flag to the subclass hooks. A global license flag and its expiry are held only in memory,
 * and going offline clears the flag. Reading the status file falls back to an offline record
 * stamped with the current time when the file is blank or cannot be parsed.
 */
package com.huawei.mateinfo.agent.service.heartbeat;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.service.login.LoginLifeCycleManager;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientStatusManager implements ClientStatusManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractClientStatusManager.class);

    public static final String ONLINE = "online";

    public static final String OFFLINE = "offline";

    /**
     * Volatile so a status written by the heartbeat thread is seen by readers on other threads;
     * starting at OFFLINE makes the first doOnline report a change.
     */
    protected volatile String currentStatus = OFFLINE;

    protected volatile boolean hasGlobalLicense = false;

    protected Long globalLicenseExpiredTime;

    /**
     * Read again on every status save and every heartbeat-time query, so the subclass should
     * return the same file each time.
     */
    protected abstract File getStatusFile();

    @Override
    public void doOnline() {
        // Must be computed before saveConnStatus overwrites currentStatus, otherwise the flag
        // would always be false.
        boolean isStatusChange = !StringUtils.equals(ONLINE, currentStatus);
        saveConnStatus(ONLINE);
        postOnline(isStatusChange);
    }

    public abstract void postOnline(boolean isStatusChange);

    @Override
    public void doOffline() {
        boolean isStatusChange = !StringUtils.equals(OFFLINE, currentStatus);
        saveConnStatus(OFFLINE);
        hasGlobalLicense = false;
        postOffline(isStatusChange);
        // Login refresh is stopped only when the configuration reports a logged-in user.
        if (RPAConfiguration.isUserLogin()) {
            LoginLifeCycleManager.stopRefresh();
        }
    }

    public abstract void postOffline(boolean isStatusChange);

    @Override
    public boolean isConnOnline() {
        return StringUtils.equals(currentStatus, ONLINE);
    }

    @Override
    public boolean isConnOffline() {
        return StringUtils.equals(currentStatus, OFFLINE);
    }

    @Override
    public long getLastHeartbeatTime() {
        AgentStatus agentStatus = getStatusFromFile();
        if (agentStatus != null && agentStatus.getLastHeartbeatTime() != null) {
            return agentStatus.getLastHeartbeatTime();
        }
        return 0;
    }

    /**
     * Read-modify-write: the stored record is loaded first so its other fields survive, and only
     * ONLINE stamps a new heartbeat time, so after going offline the file still holds the time of
     * the last successful contact. A write failure is only logged; the in-memory status has
     * already changed.
     */
    private void saveConnStatus(String status) {
        currentStatus = status;
        AgentStatus agentStatus = getStatusFromFile();
        if (agentStatus == null) {
            agentStatus = new AgentStatus();
        }
        agentStatus.setStatus(status);
        if (org.apache.commons.lang3.StringUtils.equals(status, ONLINE)) {
            agentStatus.setLastHeartbeatTime(new Date().getTime());
        }
        String connStatusJson = JsonUtils.toJsonString(agentStatus);
        try {
            FileUtils.writeStringToFile(getStatusFile(), connStatusJson, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Fail to write status to file", e);
        }
    }

    @Override
    public AgentStatus getStatusFromFile() {
        String connStatusJson = CommonFileTool.readFile(getStatusFile());
        AgentStatus offlineStatus = new AgentStatus();
        offlineStatus.setLastHeartbeatTime(new Date().getTime());
        offlineStatus.setStatus(OFFLINE);
        // A blank or missing file yields an offline record timed "now", so a fresh install counts
        // as having just had a heartbeat.
        if (StringUtils.isBlank(connStatusJson)) {
            return offlineStatus;
        }
        AgentStatus agentStatus = JsonUtils.parseObject(connStatusJson, AgentStatus.class);
        return Objects.isNull(agentStatus) ? offlineStatus : agentStatus;
    }

    @Override
    public boolean hasGlobalLicense() {
        return hasGlobalLicense;
    }

    @Override
    public Long getGlobalLicenseExpiredTime() {
        return globalLicenseExpiredTime;
    }

    @Override
    public void updateGlobalLicenseStatus(boolean hasGlobalLicense, Long expiredTime) {
        this.hasGlobalLicense = hasGlobalLicense;
        // A null expiry keeps the previous one, e.g. (false, null) clears the flag but leaves the
        // old expiry time readable.
        this.globalLicenseExpiredTime = (expiredTime == null ? this.globalLicenseExpiredTime : expiredTime);
    }
}
