/*
 * Handles connection-status transitions through the AbstractClientStatusManager hooks. Going
 * online refreshes the procedure view and the settings pages, then starts the task services. Going
 * offline updates the view and records a warning event. connFailTimes counts offline reports so
 * that task services are paused after repeated failures.
 */
package com.huawei.mateinfo.agent;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.controller.settings.ConnectionSettingController;
import com.huawei.mateinfo.agent.gui.controller.settings.GeneralSettingController;
import com.huawei.mateinfo.agent.gui.controller.settings.ProxySettingController;
import com.huawei.mateinfo.agent.service.heartbeat.AbstractClientStatusManager;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AgentStatusManager extends AbstractClientStatusManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentStatusManager.class);

    private static final String FILE_PATH = InstallPaths.INSTALL_DIR + File.separator + "logs" + File.separator
        + "status.log";

    @Override
    public File getStatusFile() {
        return CommonFileTool.newFile(FILE_PATH);
    }

    /**
     * Incremented on every postOffline call, not only on transitions, and reset to 0 only when
     * postOnline reports a status change.
     */
    private int connFailTimes = 0;

    @Override
    public void postOnline(boolean isStatusChange) {
        if (isStatusChange) {
            connFailTimes = 0;
            ControllerManager.getController(ProcedureManagerController.class).updateStatus(true);
            refreshSettingPages();
            // Task services start only on an actual transition, so repeated online reports do not
            // start them again.
            Bootstrap.startTaskServices();
        }
    }

    @Override
    public void postOffline(boolean isStatusChange) {
        if (isStatusChange) {
            ControllerManager.getController(ProcedureManagerController.class).updateStatus(false);
            refreshSettingPages();
            EventLogService.getInstance().saveEventLog(EventType.WARNING,
                    ResourceHelper.getString("logs.event.accident.offline"));
        }
        // Because of the pre-increment, three consecutive offline reports give 1, 2 and 3, so the
        // third one pauses services; each later report pauses them again because the counter keeps
        // rising until an online transition.
        if (++connFailTimes >= 3) {
            Bootstrap.pauseTaskServices();
        }
    }

    private void refreshSettingPages() {
        GUIUtils.refreshPage(GeneralSettingController.class);
        GUIUtils.refreshPage(ConnectionSettingController.class);
        GUIUtils.refreshPage(ProxySettingController.class);
    }
}
