/*
 * Lists script run history from TaskHistoryRepository in a six-column table. initialize registers
 * the controller and calls initLogsTable, which binds each column to a TaskHistory property, sets
 * the column widths, installs the custom cells, and loads the whole list once with no paging. The
 * times use TimeCell. The status shows an icon with a localized label, the script shows its name
 * and version, and the error shows a translated message. The operation column shows clickable text
 * that opens the run's log directory.
 */
package com.huawei.mateinfo.agent.gui.controller.logs;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.TimeCell;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptLogsController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScriptLogsController.class);

    /**
     * Obtained from ClientBeanFactory when the controller is created, so each controller instance
     * holds its own reference.
     */
    private TaskHistoryRepository taskHistoryRepository = ClientBeanFactory.getBean(TaskHistoryRepository.class);

    @FXML
    TableColumn<TaskHistory, Long> startTimeColumn;

    @FXML
    TableColumn<TaskHistory, Long> endTimeColumn;

    @FXML
    TableColumn<TaskHistory, Integer> statusColumn;

    @FXML
    TableColumn<TaskHistory, String> scriptColomnn;

    @FXML
    TableColumn<TaskHistory, String> errorColumn;

    @FXML
    TableColumn<TaskHistory, String> operationColumn;

    @FXML
    TableView<TaskHistory> tableView;

    @FXML
    VBox vboxCenter;

    @FXML
    protected void initialize() {
        // Registering makes this controller reachable through ControllerManager.
        ControllerManager.addController(this);
        initLogsTable();
    }

    /**
     * Public so it can be called again; a repeat call reinstalls the factories and bindings and
     * reloads the full list.
     */
    public void initLogsTable() {
        // 开始执行时间， 执行结束时间，执行状态，执行脚本(名字+版本)，错误信息，操作
        startTimeColumn.setCellValueFactory(new PropertyValueFactory<>("startTime"));
        endTimeColumn.setCellValueFactory(new PropertyValueFactory<>("endTime"));
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));
        scriptColomnn.setCellValueFactory(new PropertyValueFactory<>("procedureName"));
        errorColumn.setCellValueFactory(new PropertyValueFactory<>("errorMsg"));
        operationColumn.setCellValueFactory(new PropertyValueFactory<>("logPath"));

        // 调整列比例 18% + 18% + 16% + 20% + 16% + 12% = 100%
        startTimeColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.18)); // 18%
        endTimeColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.18)); // 18%

        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.16));

        scriptColomnn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));

        errorColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.16));
        operationColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.12));

        // 修改列显示
        startTimeColumn.setCellFactory(column -> new TimeCell<>());
        endTimeColumn.setCellFactory(column -> new TimeCell<>());
        statusColumn.setCellFactory(column -> new StatusCell());
        scriptColomnn.setCellFactory(column -> new ScriptCell());
        errorColumn.setCellFactory(column -> new ErrorMsgCell());
        operationColumn.setCellFactory(column -> new OperationCell());

        // Loads every history record at once and replaces the table items with a new observable
        // copy.
        List<TaskHistory> taskHistoryList = taskHistoryRepository.getTaskHistoryList();
        tableView.setItems(FXCollections.observableArrayList(taskHistoryList));
    }

    /**
     * Shows a localized link-style text in blue with a hand cursor, and a click opens the row's
     * logPath on the desktop.
     */
    static class OperationCell extends TableCell<TaskHistory, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || Objects.isNull(item)) {
                setGraphic(null);
                return;
            }

            Text openText = new Text(ResourceHelper.getString("taskHistory.logPath.tooltip"));
            openText.setFill(Paint.valueOf("#265EF7"));
            openText.setCursor(Cursor.HAND);
            openText.setOnMouseClicked(event -> openLogsDirectory(item));

            setGraphic(openText);
        }

        private void openLogsDirectory(String dirPath) {
            // A missing directory raises AgentRuntimeException with a message key instead of
            // trying to open the path.
            if (!CommonFileTool.newFile(dirPath).exists()) {
                throw new AgentRuntimeException("taskHistory.message.fileNotExist");
            }
            GUIUtils.openOnDesktop(dirPath);
        }
    }

    /**
     * The stored errorMsg is treated as a resource key and translated before it is shown and put
     * in the tooltip.
     */
    static class ErrorMsgCell extends TableCell<TaskHistory, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || StringUtils.isEmpty(item)) {
                setText(null);
                return;
            }
            String errorMsg = ResourceHelper.getString(item);
            setText(errorMsg);
            setTooltip(new Tooltip(errorMsg));

        }
    }

    /**
     * Joins the procedure name with the version of the same row, found through getIndex in the
     * table items, e.g. "Invoice" and "1.2" give "Invoice( 1.2)"; a null version shows as "null"
     * through string concatenation.
     */
    static class ScriptCell extends TableCell<TaskHistory, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || Objects.isNull(item)) {
                setText(null);
                return;
            }
            String version = getTableView().getItems().get(getIndex()).getProcedureVersion();
            String scripInfo = item + "( " + version + ")";
            setText(scripInfo);
            setTooltip(new Tooltip(scripInfo));
        }
    }

    static class StatusCell extends TableCell<TaskHistory, Integer> {

        /**
         * Each cell instance loads its own copies of both icons from the classpath.
         */
        Image successImg = new Image("/img/logs/icon_execute_success.png");
        Image errorImg = new Image("/img/logs/icon_execute_fail.png");

        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || Objects.isNull(item)) {
                setGraphic(null);
                setText(null);
                return;
            }

            // Only the success status gets the success icon, and every other status gets the fail
            // icon.
            Image statusImg = item == TaskStatus.SUCCESS.getStatus() ? successImg : errorImg;
            ImageView statusView = new ImageView(statusImg);

            // 缩放 ImageView（等比例缩放）
            statusView.setPreserveRatio(true);
            // Fixing the width at 18 px with the ratio preserved scales the height to match.
            statusView.setFitWidth(18);

            setGraphic(statusView);
            // The label text comes from the i18n key of the TaskStatus that matches the stored
            // code.
            setText(ResourceHelper.getString(TaskStatus.getByStatus(item).getI18Key()));
        }
    }
}
