/*
 * Shows event log entries in a searchable table paged by a Pagination that is built in code.
 * initialize registers the controller, binds the four columns to EventLog properties and custom
 * cells, and installs switchPage as the page factory. Each time the factory runs, switchPage reads
 * the search field and asks EventLogService for the page count and for the requested page of
 * ROWS_PER_PAGE rows. It then fills the table as a side effect and returns the same paginatePane
 * every time. The search button and refresh both reinstall the page factory, so the current page
 * is built again with the current search text.
 */
package com.huawei.mateinfo.agent.gui.controller.logs;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.TimeCell;
import com.huawei.mateinfo.agent.model.EventLog;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;

import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;

public class EventLogsController {

    /**
     * A single service instance from getInstance, shared by every controller instance because the
     * field is static.
     */
    private static EventLogService eventLogService = EventLogService.getInstance();

    @FXML
    TableColumn<EventLog, Long> time;
    @FXML
    TableColumn<EventLog, String> eventTitle;
    @FXML
    TableColumn<EventLog, Integer> eventType;
    @FXML
    TableColumn<EventLog, String> eventContent;

    @FXML
    TableView<EventLog> tableView;

    @FXML
    TextField tfSearchContent;

    @FXML
    Button btnSearch;

    /**
     * Created here rather than injected from FXML; initPagination adds it to vboxCenter.
     */
    private Pagination pagination = new Pagination();
    private BorderPane paginatePane = new BorderPane(pagination);

    @FXML
    VBox vboxCenter;

    /**
     * Used for both the page count and the page query, so the number of pages matches the rows
     * each page returns.
     */
    private static final int ROWS_PER_PAGE = 10;

    @FXML
    protected void initialize() {
        // Registering lets LogsManagementController.switchTab look this controller up and call
        // refresh.
        ControllerManager.addController(this);
        initLogsTable();
        initPagination();

        // Search does not query directly; reinstalling the page factory makes switchPage run again
        // and read the search field.
        btnSearch.setOnAction(event -> initPagination());
    }

    private void initLogsTable() {
        // 日志详情，title，gmt_create，type
        time.setCellValueFactory(new PropertyValueFactory<>("createTime"));
        eventTitle.setCellValueFactory(new PropertyValueFactory<>("title"));
        eventType.setCellValueFactory(new PropertyValueFactory<>("type"));
        eventContent.setCellValueFactory(new PropertyValueFactory<>("details"));

        time.setCellFactory(column -> new TimeCell<>());
        eventTitle.setCellFactory(column -> new EventTitleCell());
        eventType.setCellFactory(column -> new EventTypeCell());
        eventContent.setCellFactory(column -> new EventDetailCell());

        // 调整列比例
        time.prefWidthProperty().bind(tableView.widthProperty().multiply(0.17)); // 17%
        eventType.prefWidthProperty().bind(tableView.widthProperty().multiply(0.07)); // 7%
        eventTitle.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25)); // 25%
        eventContent.prefWidthProperty().bind(tableView.widthProperty().multiply(0.51)); // 51%
    }

    private void initPagination() {
        pagination.setPageFactory(this::switchPage);
        // initPagination runs again on each search and refresh, and adding a node that is already
        // a child would fail as a duplicate, so it is only added the first time.
        if (!vboxCenter.getChildren().contains(pagination)) {
            vboxCenter.getChildren().add(pagination);
        }
    }

    private Node switchPage(int pageIndex) {
        String searchContent = tfSearchContent.getText();

        // Recomputed on every page build so the count follows the current filter; the long result
        // is cast to int.
        pagination.setPageCount((int) eventLogService.getPageCount(searchContent, ROWS_PER_PAGE));

        // pageIndex is the zero-based index supplied by the Pagination.
        List<EventLog> eventLogs = eventLogService.queryByPage(pageIndex, ROWS_PER_PAGE, searchContent);

        tableView.setItems(FXCollections.observableArrayList(eventLogs));

        return paginatePane;
    }

    @FXML
    public void refresh() {
        initPagination();
    }

    @FXML
    public void openLogsFileDir() {
        GUIUtils.openOnDesktop(InstallPaths.LOGS_PATH);
    }

    /**
     * Details shorter than 100 characters show as wrapping Text, and longer ones as a read-only
     * 150 px TextArea that scrolls inside the cell, e.g. 99 characters gives Text and 100 gives a
     * TextArea.
     */
    static class EventDetailCell extends TableCell<EventLog, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so clearing the graphic on empty or blank rows stops stale details
            // from showing.
            if (empty || StringUtils.isEmpty(item)) {
                setGraphic(null);
                return;
            }

            if (item.length() < 100) {
                Text text = new Text(item);
                setWrapText(true);
                setGraphic(text);
            } else {
                TextArea textArea = new TextArea(item);
                textArea.setEditable(false);
                textArea.setPrefHeight(150);
                setGraphic(textArea);
            }
        }
    }

    /**
     * Wraps the title and adds a tooltip holding the full title for text cut off by the column
     * width.
     */
    static class EventTitleCell extends TableCell<EventLog, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                return;
            }
            if (Objects.nonNull(item)) {
                setWrapText(true);
                setText(item);
                setTooltip(new Tooltip(item));
            }
        }
    }

    static class EventTypeCell extends TableCell<EventLog, Integer> {

        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                return;
            }

            if (Objects.nonNull(item)) {
                // Maps the stored integer to an EventType and shows its localized label.
                EventType eventType = EventType.getByType(item);
                setText(ResourceHelper.getString(eventType.getTypeKey()));

                // The colour is set in both branches so a reused cell that showed an ERROR row
                // does not stay red.
                if (eventType == EventType.ERROR) {
                    setTextFill(Paint.valueOf("red"));
                } else {
                    setTextFill(Paint.valueOf("black"));
                }
            }
        }
    }
}
