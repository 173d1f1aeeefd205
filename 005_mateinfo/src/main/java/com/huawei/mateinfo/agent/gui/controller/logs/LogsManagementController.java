/*
 * Builds the logs window on the logs stage, which the constructor passes to StageFrameController.
 * initialize registers the controller, runs the base setup, and then fills the tabs. The event log
 * tab always gets the eventLogs view, while the script log tab gets the scriptLogs view unless the
 * agent is a connector, in which case the tab is removed. switchTab selects a tab by index and
 * refreshes the event log list.
 */
package com.huawei.mateinfo.agent.gui.controller.logs;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.StageFrameController;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.text.Text;

public class LogsManagementController extends StageFrameController {

    @FXML
    Tab tabScriptLog;

    @FXML
    Tab tabEventLog;

    @FXML
    TabPane tabPane;

    @FXML
    Text titleText;

    /**
     * Both constants are tab indexes that switchTab passes to the tab pane's selection model.
     */
    public static final int LOG_TYPE_SCRIPT = 0;

    public static final int LOG_TYPE_EVENT = 1;

    public LogsManagementController() {
        super(StageManager.getLogsStage());
    }

    @Override
    @FXML
    protected void initialize() {
        ControllerManager.addController(this);
        super.initialize();
        initWidget();
    }

    private void initWidget() {
        // The title key is built by appending the configured agent type to "rpa.agent.type.".
        titleText.setText(ResourceHelper.getString("rpa.agent.type." + RPAConfiguration.getAgentType()));
        // 事件日志
        Node eventLogNode = GUIUtils.loadNode("logs/eventLogs");
        tabEventLog.setContent(eventLogNode);
        // 连接器只有事件日志
        if (RPAConfiguration.isConnector()) {
            tabPane.getTabs().remove(tabScriptLog);
        } else {
            // 脚本日志
            Node scriptLogNode = GUIUtils.loadNode("logs/scriptLogs");
            tabScriptLog.setContent(scriptLogNode);
        }
    }

    public void switchTab(int logType) {
        tabEventLog.getTabPane().getSelectionModel().select(logType);
        // Makes the event table re-query with the current search text. This relies on the
        // eventLogs view having been loaded in initWidget, because its controller registers itself
        // in initialize.
        ControllerManager.getController(EventLogsController.class).refresh();
    }
}
