/*
 * Shows the parameters of one LocalProcedure in a searchable table with ten rows per page, and
 * saves them. filteredData is set to the same list as data when the table is set up, and after a
 * search it holds a filtered view of data. Every search rebuilds the pagination. Each page change
 * copies a slice of filteredData into the table. Saving always writes the full data list, not just
 * the rows matching the search.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.control.ProcedureParamCell;
import com.huawei.mateinfo.agent.gui.control.ToolTipCell;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureParamService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class ProcedureParamController {

  @FXML
  VBox rootLayout;

  @FXML
  TableView<ProcedureParam> paramsTableView;

  @FXML
  TableColumn<ProcedureParam, String> name;

  @FXML
  TableColumn<ProcedureParam, String> typeName;

  @FXML
  TableColumn<ProcedureParam, String> value;

  @FXML
  TableColumn<ProcedureParam, String> description;

  /**
   * The pagination starts with one page, and paginatePane is returned as the node for every page;
   * only the table's items change between pages.
   */
  Pagination pagination = new Pagination(1);

  BorderPane paginatePane = new BorderPane(pagination);

  @FXML
  TextField tfSearchContent;

  private LocalProcedure localProcedure;

  private static final int ROWS_PER_PAGE = 10;

  ObservableList<ProcedureParam> data = FXCollections.observableArrayList();

  ObservableList<ProcedureParam> filteredData;

  ProcedureParamService procedureParamService = ClientBeanFactory
      .getBean(ProcedureParamService.class);

  public ProcedureParamController(LocalProcedure localProcedure) {
    data.clear();
    this.localProcedure = localProcedure;
  }

  public void setData(ObservableList<ProcedureParam> data) {
    this.data = data;
  }

  @FXML
  protected void initialize() {
    ControllerManager.addController(this);
    initParamTable();
    initPagination();
  }

  private void initParamTable() {
    GUIUtils.addTextLengthLimiter(tfSearchContent, 32);
    name.setCellValueFactory(new PropertyValueFactory<>("name"));
    typeName.setCellValueFactory(new PropertyValueFactory<>("typeName"));
    value.setCellValueFactory(new PropertyValueFactory<>("value"));
    description.setCellValueFactory(new PropertyValueFactory<>("description"));
    // 参数表格列宽绑定
    name.prefWidthProperty().bind(paramsTableView.widthProperty().multiply(0.2));
    typeName.prefWidthProperty().bind(paramsTableView.widthProperty().multiply(0.2));
    value.prefWidthProperty().bind(paramsTableView.widthProperty().multiply(0.4));
    description.prefWidthProperty().bind(paramsTableView.widthProperty().multiply(0.2));
    name.setCellFactory(column -> new ToolTipCell<>());
    value.setCellFactory(column -> new ProcedureParamCell());
    description.setCellFactory(column -> new ToolTipCell<>(true));
    paramsTableView.setEditable(true);
    // Until the first search, filteredData and data are the same list object.
    filteredData = data;
  }

  private void initPagination() {
    // Ceiling division, e.g. 23 rows gives (23 + 9) / 10 = 3 pages; an empty list leaves the page
    // count unchanged.
    if (filteredData.size() > 0) {
      pagination.setPageCount((filteredData.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }
    pagination.setPageFactory(this::switchPage);
    // searchParam calls this again, so the guard keeps the pagination from being added twice.
    if (!rootLayout.getChildren().contains(pagination)) {
      rootLayout.getChildren().add(pagination);
    }
  }

  private Node switchPage(int pageIndex) {
    // Both ends are clamped to the list size: page 2 of 23 rows gives 20 to 23, and a page past
    // the end gives an empty slice. The slice is copied into a new list for the table.
    int fromIndex = Math.min(pageIndex * ROWS_PER_PAGE, filteredData.size());
    int toIndex = Math.min(fromIndex + ROWS_PER_PAGE, filteredData.size());
    paramsTableView
        .setItems(FXCollections.observableArrayList(filteredData.subList(fromIndex, toIndex)));
    return paginatePane;
  }

  public void saveProcedureParam(TaskType taskType) {
    if (data.size() == 0) {
      return;
    }
    // The limit is on the character count of the whole data list serialized as JSON; going over it
    // aborts the save and passes 1572864 as the message parameter.
    if (JsonUtils.toJsonString(data).length() > 1572864) {
      throw new AgentRuntimeException("param.invalid.totalMax", 1572864);
    }
    procedureParamService.saveAll(data, localProcedure, taskType);
  }

  @FXML
  protected void searchParam() {
    String searchContent = tfSearchContent.getText().trim();
    // Case-insensitive substring match on the name: an empty search keeps every row with a
    // non-null name, and rows with a null name never match.
    filteredData = data.filtered(
        procedureParam -> StringUtils.containsIgnoreCase(procedureParam.getName(), searchContent));
    initPagination();
  }
}
