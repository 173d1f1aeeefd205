/*
 * Runs the agent's main window. On FXML initialization it registers itself with ControllerManager,
 * shows the current connection state, wires the window and menu handlers and loads the local
 * procedure list. Connect requests run on a dedicated single-thread executor. Both connect and
 * disconnect pass the executor-mode checks first and then go to AgentLifeCycleManager. Local and
 * remote procedure scans share a second single-thread executor and come back to the FX thread
 * through Platform.runLater to rebuild their lists. The shared source field tells
 * showProcedureList which list (local or MC) to fill, so every caller sets it first.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.exception.LoginRepeatException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.ForceLoginConfirm;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.controller.StageFrameController;
import com.huawei.mateinfo.agent.gui.controller.dialog.LoginLinkDialogController;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureManagerService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureScheduleService;
import com.huawei.mateinfo.agent.gui.service.procedure.RemoteProcedureManageService;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.sdk.common.context.ContextManager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProcedureManagerController extends StageFrameController {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureManagerController.class);

  @FXML
  MenuButton statusSwitcher;

  @FXML
  MenuItem menuLogs;

  @FXML
  VBox contentBlock;

  @FXML
  TitledPane localTitlePane;

  @FXML
  TitledPane remoteTitlePaneList;

  @FXML
  Text titleText;

  @FXML
  Text textRunningName;

  @FXML
  Text textRunningVersion;

  @FXML
  MenuItem btnSettings;

  @FXML
  Tooltip tooltipMinimize;

  @FXML
  VBox vboxProcessList;

  @FXML
  VBox remoteVboxProcessList;

  @FXML
  ScrollPane scrollList;

  @FXML
  ScrollPane remoteScrollList;

  @FXML
  VBox vboxNoProcesses;

  @FXML
  VBox remoteVboxNoProcesses;

  @FXML
  TextField tfSearchContent;

  @FXML
  TextField remoteTfSearchContent;

  @FXML
  VBox vboxListPaneContent;

  @FXML
  VBox remoteVboxListPaneContent;

  @FXML
  ProgressBar progressScan;

  @FXML
  ProgressBar remoteProgressScan;

  @FXML
  BorderPane rootLayout;

  private CustomStage mainStage = StageManager.getMainStage();

  private TaskHistoryRepository taskHistoryRepository = ClientBeanFactory
      .getBean(TaskHistoryRepository.class);

  /**
   * Index 0 is the offline icon and index 1 the online icon, as updateStatus picks them.
   */
  private Image[] statusImgs = {new Image("/img/icon_offline.png"),
      new Image("/img/icon_online.png")};

  /**
   * A single thread means connection attempts run one at a time; on an uncaught failure the
   * handler gets startConnectThread along with the thread and the exception.
   */
  private ExecutorService agentStart =
      AgentThreadTool.newSingleThreadPool("Agent-Start",
          (thread, uncaughtException) -> ExceptionHandler
              .handleException(thread, uncaughtException, this::startConnectThread));

  /**
   * Local and remote scans both go to this one thread, so they run in the order they were
   * submitted and never overlap.
   */
  private ExecutorService procedureScan = AgentThreadTool.newSingleThreadPool("Procedure-Scan",
      ExceptionHandler::handleException);

  private ConnectionSettingService connectionSettingService = ConnectionSettingService
      .getInstance();

  private ProcedureManagerService procedureManagerService = ClientBeanFactory
      .getBean(ProcedureManagerService.class);

  private ProcedureExecuteService procedureExecuteService = ClientBeanFactory
      .getBean(ProcedureExecuteService.class);

  private ProcedureScheduleService procedureScheduleService = ClientBeanFactory
      .getBean(ProcedureScheduleService.class);

  private static final int MAX_SEARCH_LENGTH = 32;

  private RemoteProcedureManageService remoteProcedureManageService = RemoteProcedureManageService
      .getInstance();

  /**
   * Starts as null and is set by reloadProcedureList, scanProcedures and
   * reloadRemoteProcedureList; showProcedureList compares it with equals, so a null value takes
   * the local branch.
   */
  private Integer source;

  public ProcedureManagerController() {
    super(StageManager.getMainStage());
  }

  @Override
  @FXML
  public void initialize() {
    // The FXML fields are injected by this point, so the widgets can be configured; the list load
    // runs last, after the search fields have their length limiters.
    super.initialize();
    ControllerManager.addController(this);
    updateStatus(ClientStatusManager.getInstance().isConnOnline());
    initWindowEvent();
    initWidget();
    reloadProcedureList();
  }

  @FXML
  protected void connect() {
    // 本地流程连接时阻止提示.仅执行服务有此动作
    if (ClientStatusManager.getInstance().isConnOnline()) {
      return;
    }
    if (RPAConfiguration.isExecutor()) {
      checkExecutingScript();
      if (procedureScheduleService.hasScheduleTask(ProcedureSource.LOCAL.getSource())
          && !GUIUtils.alertQuery(
          ResourceHelper.getString("schedule.online.confirm"))) {
        return;
      }
    }
    startConnectThread();
  }

  @FXML
  protected void disconnect() {
    // 云端流程断开时阻止提示.仅执行服务有此动作
    if (ClientStatusManager.getInstance().isConnOffline()) {
      return;
    }
    if (RPAConfiguration.isExecutor()) {
      checkExecutingScript();
      if (procedureScheduleService.hasScheduleTask(ProcedureSource.MC.getSource())
          && !GUIUtils.alertQuery(
          ResourceHelper.getString("schedule.offline.confirm"))) {
        return;
      }
    }
    shutdownConnect();
  }

  private void checkExecutingScript() {
    // Throwing instead of returning carries the message key out of connect or disconnect, so the
    // rest of that method never runs.
    if (TaskExecuteService.isRunning()) {
      throw new AgentRuntimeException("process.message.running.cannotSwitchConnect");
    }
  }

  private void initWidget() {
    // The title key is built from the agent type, e.g. "rpa.agent.type." followed by the value of
    // getAgentType().
    titleText.setText(ResourceHelper.getString("rpa.agent.type." + RPAConfiguration.getAgentType()));
    GUIUtils.addTextLengthLimiter(tfSearchContent, MAX_SEARCH_LENGTH);
    GUIUtils.addTextLengthLimiter(remoteTfSearchContent, MAX_SEARCH_LENGTH);
    progressScan.prefWidthProperty().bind(vboxListPaneContent.widthProperty());
    menuLogs.setOnAction(event -> GUIUtils.showStageToFront(StageManager.getLogsStage()));
    remoteProgressScan.prefWidthProperty().bind(remoteVboxListPaneContent.widthProperty());
    btnSettings.setOnAction(event -> GUIUtils.showStageToFront(StageManager.getSettingStage()));
    // Connector mode hides both procedure lists and shrinks the root to 60px; other modes insert
    // the running task list at index 0 so it sits above the rest of contentBlock.
    if (RPAConfiguration.isConnector()) {
      GUIUtils.hideNode(localTitlePane, remoteTitlePaneList);
      rootLayout.setStyle("-fx-pref-height: 60");
    } else {
      Node runningTaskList = GUIUtils.loadNode("procedure/runningTaskList");
      contentBlock.getChildren().add(0, runningTaskList);
    }
    GUIUtils.hackTooltipStartTiming(tooltipMinimize);
  }

  private void initWindowEvent() {
    btnClose.setOnMouseClicked(event -> {
      // An empty setting opens the confirm dialog, "iconify" only closes the main stage, and any
      // other non-empty value exits the whole agent.
      String defaultAction = RPAConfiguration.getString("rpa.close.default.action");
      if (StringUtils.isEmpty(defaultAction)) {
        showCloseConfirmDialog();
      } else {
        if (StringUtils.equals(defaultAction, "iconify")) {
          mainStage.close();
        } else {
          AgentLifeCycleManager.exit();
        }
      }
    });
    // Caps the window at the primary screen's size.
    rootLayout.setMaxHeight(Screen.getPrimary().getBounds().getHeight());
    rootLayout.setMaxWidth(Screen.getPrimary().getBounds().getWidth());
  }

  private void showScanErrorList(Map<String, String> failedList) {
    GUIUtils.alertNode(ResourceHelper.getString("common.message.error"),
        ResourceHelper.getString("process.error.scan.failed.title"),
        "procedure/errorScanList", new ErrorScanListController(failedList));
  }

  /**
   * 更新扫描进度.
   */
  public void updateScanProgress(double ratio) {
    progressScan.setProgress(ratio);
  }

  /**
   * 启动Agent线程.
   */
  private void startConnectThread() {
    // The credential check and connect run on agentStart. User login needs an account and
    // password, machine login needs the machine username and password, and any other login type
    // skips the check. A repeated login asks the user to force it and reruns startConnect as the
    // callback; other exceptions go to the executor's uncaught handler.
    agentStart.execute(() -> {
      // 检验账号密码是否存在
      if (RPAConfiguration.isUserLogin()) {
        if (!checkCloudUserAccessKeyExist()) {
          showLoginInfoNullAlert(LoginType.USER_LOGIN);
          return;
        }
      } else if (RPAConfiguration.isMachineLogin()) {
        if (!checkCloudAccessKeyExist()) {
          showLoginInfoNullAlert(LoginType.MACHINE_LOGIN);
          return;
        }
      }
      try {
        startConnect();
      } catch (LoginRepeatException e) {
        ForceLoginConfirm.confirmForceLogin(() -> startConnect(),
            ResourceHelper.getString(e.getMessageI18nKey()));
      }
    });
  }

  private void startConnect() {
    // Each step can throw and stop the ones after it: the connection check comes first, then the
    // isForceLogin flag is cleared and the HTTP client reset before connect. The audit entry is
    // written only after connect returns normally.
    connectionSettingService.checkConnection();
    ContextManager.getCustomContext().clear("isForceLogin");
    AgentHttpClientFactory.resetHttpClient();
    AgentLifeCycleManager.connect();
    AuditLogService.log("Start agent", "",
        "Check connection successfully. Agent is starting.",
        "success");
  }

  private void showLoginInfoNullAlert(LoginType loginType) {
    LoginLinkDialogController dialogController = new LoginLinkDialogController(loginType);
    // Called from the agentStart thread, so only the controller is built here; the stage is
    // created and shown on the FX thread.
    Platform.runLater(() -> {
      CustomStage dialogStage = StageManager.getDialogStage(dialogController);
      dialogStage.show();
    });
  }

  private void shutdownConnect() {
    // 关闭连接管理器
    AgentLifeCycleManager.disconnect();
    AuditLogService
        .log("Shutdown agent", "", "Executing shutdown process.", "success");
    // 添加用户操作日志
    EventLogService.getInstance()
        .saveEventLog(EventType.INFO,
            ResourceHelper.getString("logs.event.gam.connection"),
            ResourceHelper.getString("logs.event.gam.offline"));
  }

  private boolean checkCloudAccessKeyExist() {
    String accessID = RPAConfiguration.getString("rpa.management.machine.username");
    String secreteKey = RPAConfiguration.getString("rpa.management.machine.password");
    // Both values must be non-blank; a whitespace-only value counts as missing.
    return !StringUtils.isBlank(accessID) && !StringUtils.isBlank(secreteKey);
  }

  private boolean checkCloudUserAccessKeyExist() {
    String userAccount = RPAConfiguration.getString("rpa.user.account");
    String userPass = RPAConfiguration.getString("rpa.user.password");
    return !StringUtils.isBlank(userAccount) && !StringUtils.isBlank(userPass);
  }

  /**
   * 更新控件状态.
   *
   * @param isOnline 是否在线
   */
  public void updateStatus(boolean isOnline) {
    // Wrapped in runLater so any thread can report a status change. Going online in a
    // non-connector mode also starts a remote scan. The panel switch reads ClientStatusManager
    // again, not isOnline.
    Platform.runLater(() -> {
      if (isOnline) {
        statusSwitcher.setText(ResourceHelper.getString("general.text.connection.online"));
        statusSwitcher.setGraphic(new ImageView(statusImgs[1]));
        // 流程连接时同步扫描下发的流程任务
        if (!RPAConfiguration.isConnector()) {
          scanRemoteProcedures();
        }
      } else {
        statusSwitcher.setText(ResourceHelper.getString("general.text.connection.offline"));
        statusSwitcher.setGraphic(new ImageView(statusImgs[0]));
      }
      if (!RPAConfiguration.isConnector()) {
        switchProcessList();
      }
    });
  }

  /**
   * 显示指定脚本运行状态.
   *
   * @param taskUid 任务ID
   */
  public void showExecutingProcedure(String taskUid, LocalProcedure localProcedure) {
    // The view is looked up at run time from ControllerManager; RunningTaskListController is the
    // one behind the node initWidget loads outside connector mode.
    Platform.runLater(() -> ControllerManager.getController(RunningTaskListController.class)
        .addRunningTaskView(taskUid, localProcedure));
  }

  /**
   * 移除指定脚本运行状态.
   *
   * @param taskUid 任务ID
   */
  public void removeExecutingProcedure(String taskUid) {
    Platform.runLater(() -> ControllerManager.getController(RunningTaskListController.class)
        .removeRunningTaskView(taskUid));
  }

  /**
   * 重新加载流程列表.
   */
  @FXML
  public void reloadProcedureList() {
    // Setting source first makes showProcedureList fill the local list.
    source = ProcedureSource.LOCAL.getSource();
    String searchContent = tfSearchContent.getText().trim();
    List<LocalProcedure> procedureList = procedureManagerService.loadProcedureList(searchContent);
    showProcedureList(procedureList);
  }

  /**
   * 启动脚本扫描.
   */
  @FXML
  public void scanProcedures() {
    source = ProcedureSource.LOCAL.getSource();
    // The progress bar is shown on the FX thread before the scan is queued. The scan runs on
    // procedureScan, and the failure alert, hiding the bar and reloading the list all go back to
    // the FX thread.
    GUIUtils.showNode(progressScan);
    procedureScan.execute(() -> {
      Map<String, String> failedList = procedureManagerService.reScanProcedures();
      Platform.runLater(() -> {
        // 有扫描失败的流程时提示
        if (failedList.size() != 0) {
          showScanErrorList(failedList);
        }
        GUIUtils.hideNode(progressScan);
        reloadProcedureList();
      });
    });
  }

  /**
   * 刷新远程流程列表.
   */
  @FXML
  public void reloadRemoteProcedureList() {
    // Setting source to MC makes showProcedureList fill the remote list.
    source = ProcedureSource.MC.getSource();
    String searchContent = remoteTfSearchContent.getText().trim();
    List<LocalProcedure> remoteProcedureList = remoteProcedureManageService
        .loadRemoteProcedureList(searchContent);
    showProcedureList(remoteProcedureList);
  }

  /**
   * 启动远程流程的扫描.
   */
  @FXML
  public void scanRemoteProcedures() {
    // The remote scan runs on the worker thread, ordered after any queued local scan; only the
    // list reload is handed back to the FX thread.
    procedureScan.execute(() -> {
      remoteProcedureManageService.scanRemoteProcedures(false);
      Platform.runLater(this::reloadRemoteProcedureList);
    });
  }

  private void showProcedureList(List<LocalProcedure> procedureList) {
    // The target container is cleared before items are added, so each call replaces the list. For
    // example, with source MC the remote scroll list is shown, its empty-state box hidden and its
    // children rebuilt.
    if (ProcedureSource.MC.getSource().equals(source)) {
      GUIUtils.showNode(remoteScrollList);
      GUIUtils.hideNode(remoteVboxNoProcesses);
      remoteVboxProcessList.getChildren().clear();
    } else {
      GUIUtils.showNode(scrollList);
      GUIUtils.hideNode(vboxNoProcesses);
      vboxProcessList.getChildren().clear();
    }
    for (LocalProcedure localProcedure : procedureList) {
      // Each row gets its own ProcedureListItemController bound to that procedure.
      Node itemNode = GUIUtils.loadNode("procedure/procedureListItem",
          new ProcedureListItemController(localProcedure));
      if (ProcedureSource.MC.getSource().equals(source)) {
        remoteVboxProcessList.getChildren().add(itemNode);
      } else {
        vboxProcessList.getChildren().add(itemNode);
      }
    }
  }

  /**
   * 执行指定脚本.
   */
  public void executeProcedure(LocalProcedure localProcedure) {
    // 本地流程执行期间显示运行状态
    if (ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource())) {
      // The empty task id is the key for the running view, so only one local run can be tracked at
      // a time; it is removed when executeProcedure returns or throws.
      showExecutingProcedure("", localProcedure);
      try {
        procedureExecuteService.executeProcedure(localProcedure);
      } finally {
        removeExecutingProcedure("");
      }
    } else {
      // In the remote branch an AgentRuntimeException is logged, a remote rescan is queued and a
      // message is shown. If its key is in JOB_FAILED_I18N_KEY_SET, the job name is the only
      // message argument; otherwise the exception's own params are used. Other exception types
      // propagate without a rescan. The finally block clears a one-time schedule whether the run
      // succeeded or failed.
      try {
        procedureExecuteService.executeProcedure(localProcedure);
      } catch (AgentRuntimeException e) {
        LOGGER.error("execute procedure error", e);
        scanRemoteProcedures();
        boolean isStop = ProcedureExecuteService.JOB_FAILED_I18N_KEY_SET
            .contains(e.getMessageI18nKey());
        GUIUtils.displayMessage(ResourceHelper
            .getString(e.getMessageI18nKey(),
                isStop ? new Object[] {localProcedure.getJobName()} : e.getParams()));
      } finally {
        procedureExecuteService.removeScheduleIfOnce(localProcedure);
      }
    }
  }

  private void switchProcessList() {
    ProcedureTaskController procedureTaskController = ControllerManager
        .getController(ProcedureTaskController.class);
    // Any open ProcedureTaskController is closed before the visible list changes.
    if (Objects.nonNull(procedureTaskController)) {
      procedureTaskController.close();
    }
    // Online shows only the remote list, offline only the local one.
    if (ClientStatusManager.getInstance().isConnOnline()) {
      GUIUtils.hideNode(localTitlePane);
      GUIUtils.showNode(remoteTitlePaneList);
    } else {
      GUIUtils.showNode(localTitlePane);
      GUIUtils.hideNode(remoteTitlePaneList);
    }
  }

  /**
   * 设置列表内容.
   *
   * @param node 列表内容节点
   */
  public void setListPaneContent(Node node, int source) {
    // The int is boxed for equals; any value other than the local source goes to the remote pane.
    if (ProcedureSource.LOCAL.getSource().equals(source)) {
      localTitlePane.setContent(node);
    } else {
      remoteTitlePaneList.setContent(node);
    }
  }

  private void showCloseConfirmDialog() {
    Stage stage = GUIUtils.getNewStage("procedure/closeConfirm",
        ResourceHelper.getString("common.message.confirmation"), null, true);
    // The owner plus application modality blocks input to the agent's other windows until the
    // dialog closes.
    stage.initOwner(rootLayout.getScene().getWindow());
    stage.initModality(Modality.APPLICATION_MODAL);
    stage.show();
  }
}
