/*
 * Backs one row of the procedure list. It fills the labels from a LocalProcedure and shows or
 * hides the start, schedule, download, delete and warning buttons by the procedure's source and
 * trust status. Clicks are routed to trust, delete, download, run-now or schedule actions.
 * Procedures from the MC source are re-read from LocalProcedureRepository by job id and procedure
 * id before schedule lookups and task creation. Runs are queued on a per-item single worker thread
 * but serialized across all items by one static AtomicBoolean, and widget updates are posted to
 * the FX thread with Platform.runLater.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertDetailController;
import com.huawei.mateinfo.agent.gui.service.procedure.LocalProcedureParser;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureManagerService;
import com.huawei.mateinfo.agent.gui.service.procedure.RemoteProcedureManageService;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.utils.AgentDateFormatter;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.io.File;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List item of a procedure.
 */
public class ProcedureListItemController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureListItemController.class);

    /**
     * Each item owns its own single worker thread; limiting runs across items is done by the
     * static running flag, not by this pool. Uncaught task errors are handed to ExceptionHandler.
     */
    private ExecutorService procedureExecute = AgentThreadTool.newSingleThreadPool(
            "Procedure-Execute", ExceptionHandler::handleException);

    private ProcedureManagerService procedureManagerService = ClientBeanFactory
            .getBean(ProcedureManagerService.class);

    private ProcedureExecuteService procedureExecuteService = ClientBeanFactory
            .getBean(ProcedureExecuteService.class);

    private RemoteProcedureManageService remoteProcedureManagerService = RemoteProcedureManageService.getInstance();

    /**
     * Polling period of 1000 ms used while waiting to claim the running flag.
     */
    private static final long TRIGGER_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    /**
     * Width above which a name label is capped while the main window is not maximized.
     */
    private static final int MAX_ROBOT_NAME_WIDTH = 120;

    @FXML
    ImageView imgViewStart;

    @FXML
    ImageView imgViewSchedule;

    @FXML
    Button btnStart;

    @FXML
    Button btnDisabledStart;

    @FXML
    Button btnSchedule;

    @FXML
    Button download;

    @FXML
    Button textName;

    @FXML
    Button textProcedureName;

    @FXML
    Text textVersion;

    @FXML
    Text textLastExecuteTime;

    @FXML
    HBox hboxLastExecute;

    @FXML
    Button btnExclamatory;

    @FXML
    Button btnDelete;

    @FXML
    BorderPane rootLayout;

    /**
     * Per-item flag set by startRunning and cleared by endRunning; deleteProcedure refuses while
     * it is true.
     */
    private boolean isThisRunning = false;

    /**
     * Result of the last schedule lookup in refreshPlayIcon, read later inside the runLater block.
     */
    private boolean hasSchedule = false;

    private Image imgStart = new Image("/img/icon_play.png");

    private Image imgStop = new Image("/img/icon_stop.png");

    private Image imgScheduleNew = new Image("/img/icon_schedule_new.png");

    private Image imgScheduleEdit = new Image("/img/icon_schedule_edit.png");

    private LocalProcedure localProcedure;

    private TaskScheduled taskScheduledResult;

    private CustomStage mainStage = StageManager.getMainStage();

    private ProcedureManagerController procedureManagerController = ControllerManager
            .getController(ProcedureManagerController.class);

    private TaskScheduledRepository taskScheduledRepository = ClientBeanFactory
            .getBean(TaskScheduledRepository.class);

    /**
     * Static, so shared by every item controller: only one executeRobot task at a time gets past
     * the claim loop, and isRunning reports this shared state rather than this item's.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);

    private LocalProcedureRepository localProcedureRepository = ClientBeanFactory
            .getBean(LocalProcedureRepository.class);

    /**
     * constructor with parameters.
     */
    public ProcedureListItemController(LocalProcedure localProcedure) {
        this.localProcedure = localProcedure;
    }

    @FXML
    protected void initialize() {
        // Registered under the procedure's unique id so endRunning can look the controller up by
        // that id.
        ControllerManager.addController(this, localProcedure.getUniqueId());
        initWidget();
    }

    /**
     * Fills in the item's labels and binds the button handlers.
     */
    private void initWidget() {
        // MC procedures show the job name with the procedure name in the second label; other
        // sources show only the procedure name in textName.
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            textName.setText(localProcedure.getJobName());
            textName.setTooltip(new Tooltip(localProcedure.getJobName()));
            textProcedureName.setText(localProcedure.getProcedureName());
            textProcedureName.setTooltip(new Tooltip(localProcedure.getProcedureName()));
            textVersion.setText("V" + localProcedure.getVersion());
        } else {
            textName.setText(localProcedure.getProcedureName());
            textName.setTooltip(new Tooltip(localProcedure.getProcedureName()));
            textVersion.setText("V" + localProcedure.getVersion());
        }
        // Deferred to a later FX pulse so the labels' bounds reflect their text before being
        // compared with MAX_ROBOT_NAME_WIDTH.
        Platform.runLater(this::wrapRobotName);
        showLastRunTime();
        // Local procedures with any trust status other than VALID_TRUSTED get the warning button
        // and a disabled start in place of start and schedule; the warning button leads to
        // showRunWarning.
        if (ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource())) {
            //procedureTrusted-false
            if (!StringUtils.equals(localProcedure.getTrustStatus(), "VALID_TRUSTED")) {
                GUIUtils.showNode(btnExclamatory);
                GUIUtils.hideNode(btnStart);
                GUIUtils.hideNode(btnSchedule);
                GUIUtils.showNode(btnDisabledStart);
            }
        }
        initRemoteProcedure();
        btnStart.setOnMouseClicked(event -> createTask(false));
        btnSchedule.setOnMouseClicked(event -> createTask(true));
        btnDelete.setOnMouseClicked(event -> deleteProcedure());
        btnExclamatory.setOnMouseClicked(event -> showRunWarning());
        // Re-applies the name caps whenever the window is maximized or restored.
        mainStage.maximizedProperty().addListener((observable, oldValue, newValue) -> wrapRobotName());
        download.setOnMouseClicked(event -> downloadProcedure());
        // Picks the new or edit schedule icon from whether a schedule is stored for this
        // procedure.
        refreshPlayIcon();
    }

    private void downloadProcedure() {
        // The button is hidden before the download call and nothing in this class shows it again.
        GUIUtils.hideNode(download);
        remoteProcedureManagerService.downloadAndSaveProcedure(localProcedure);
    }

    /**
     * Robot name wrap.
     */
    private void wrapRobotName() {
        // -1 is Region.USE_COMPUTED_SIZE, removing any cap when maximized. Otherwise a label
        // measuring 180 is capped at 120 and one measuring 90 keeps its width; a cap set earlier
        // stays until the window is maximized.
        if (mainStage.isMaximized()) {
            textName.setMaxWidth(-1);
            textProcedureName.setMaxWidth(-1);
        } else {
            if (textName.getBoundsInLocal().getWidth() > MAX_ROBOT_NAME_WIDTH) {
                textName.setMaxWidth(MAX_ROBOT_NAME_WIDTH);
            }
            if (textProcedureName.getBoundsInLocal().getWidth() > MAX_ROBOT_NAME_WIDTH) {
                textProcedureName.setMaxWidth(MAX_ROBOT_NAME_WIDTH);
            }
        }
    }

    private void showLastRunTime() {
        // Null and 0 both mean no recorded run, so the whole last-execute row is hidden.
        if (Objects.isNull(localProcedure.getLastRunTime()) || localProcedure.getLastRunTime() == 0L) {
            hboxLastExecute.setVisible(false);
        } else {
            String lastExecuteTime = AgentDateFormatter.executeTimeFormat(localProcedure.getLastRunTime());
            textLastExecuteTime.setText(lastExecuteTime);
        }
    }

    private void showRunWarning() {
        boolean isConfirmTrust;
        File certFile;
        // Each known status asks the user and audits acceptance. VALID_UNTRUSTED also shows the
        // certificate details and, if accepted, imports that certificate into the processes
        // keystore. Any other status leaves isConfirmTrust false, so nothing changes.
        switch (localProcedure.getTrustStatus()) {
            case "INCOMPLETE":
                isConfirmTrust = GUIUtils.alertQuery(ResourceHelper.getString("process.query.trust.without.asc"));
                if (isConfirmTrust) {
                    AuditLogService.log("Trust procedure",
                            localProcedure.getProcedureName() + localProcedure.getVersion(),
                            "Procedure without validation file", "Success");
                }
                break;
            case "VALID_FAILED":
                isConfirmTrust = GUIUtils.alertQuery(ResourceHelper.getString("process.query.trust.valid.error"));
                if (isConfirmTrust) {
                    AuditLogService.log("Trust procedure", localProcedure.getProcedureName(),
                            "Procedure of failure integrity check", "Success");
                }
                break;
            case "VALID_UNTRUSTED":
                certFile = LocalProcedureParser.getCertFile(localProcedure.getUnzipPath());
                isConfirmTrust = confirmCertDetail(certFile);
                if (isConfirmTrust) {
                    // The alias gets a fresh random UUID suffix on each import.
                    CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_PROCESSES,
                            CommonFileTool.getCanonicalPath(certFile), "robot_" + UUID.randomUUID());
                    AuditLogService.log("Trust procedure certificate",
                            localProcedure.getProcedureName() + " " + localProcedure.getVersion(), "", "Success");
                }
                break;
            default:
                isConfirmTrust = false;
        }
        // Trust is recorded first, then the list is reloaded so it reflects the new status.
        if (isConfirmTrust) {
            procedureManagerService.trustProcedure(localProcedure);
            procedureManagerController.reloadProcedureList();
        }
    }

    private void createTask(boolean isSchedule) {
        // Called first for every source and for both run-now and schedule.
        procedureExecuteService.checkExecutable();
        if (ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource())) {
            // A local run-now is refused while a task is running, but scheduling is still allowed.
            // Local procedures also require the connection not to be online; MC procedures require
            // it not to be offline.
            if (TaskExecuteService.isRunning() && !isSchedule) {
                GUIUtils.alertInfo(ResourceHelper.getString("process.message.exist.running.procedure"));
                return;
            }
            if (ClientStatusManager.getInstance().isConnOnline()) {
                GUIUtils.alertInfo(ResourceHelper.getString("process.message.executor.isOnline"));
                return;
            }
        } else {
            if (ClientStatusManager.getInstance().isConnOffline()) {
                GUIUtils.alertInfo(ResourceHelper.getString("process.message.executor.isOffline"));
                return;
            }
            // For MC procedures the package is unzipped and a job procedure created before the
            // task view is built; showProcedureTask then re-reads the stored record.
            remoteProcedureManagerService.unzipAndCreateJobProcedure(localProcedure);
        }
        showProcedureTask(isSchedule);
    }

    private void showProcedureTask(boolean isSchedule) {
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            // Replaces the held object with the stored record for this job and procedure id, so
            // the task controller sees what was just created.
            localProcedure = localProcedureRepository.findByJobIdAndProcedureId(localProcedure.getJobId(),
                    localProcedure.getProcedureId());
        }
        // The loaded view replaces the list pane content for this procedure's source, and the task
        // controller receives this item and the schedule flag.
        ProcedureTaskController taskController = new ProcedureTaskController(localProcedure, this, isSchedule);
        try {
            Node taskNode = GUIUtils.loadNode("procedure/procedureTask", taskController);
            ControllerManager.getController(ProcedureManagerController.class)
                    .setListPaneContent(taskNode, localProcedure.getSource());
        } catch (AgentRuntimeException e) {
            // When the view fails to load, MC procedures trigger a rescan of remote procedures
            // before the localized error is shown.
            if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
                ControllerManager.getController(ProcedureManagerController.class).scanRemoteProcedures();
            }
            GUIUtils.alertError(ResourceHelper.getString(e.getMessageI18nKey()));
        }
    }

    private void deleteProcedure() {
        // The exception carries the message key; nothing is removed and no dialog is shown.
        if (isThisRunning) {
            throw new AgentRuntimeException("process.message.cannot.delete.running.process");
        }
        CheckBox checkBox = new CheckBox(ResourceHelper.getString("process.query.delete.procedure.title"));
        // The checkbox starts ticked, and its final state is passed to removeProcedure as the
        // second argument.
        checkBox.setSelected(true);
        boolean isConfirm = GUIUtils.alertContent(ResourceHelper.getString("common.message.confirmation"),
                ResourceHelper.getString("process.query.delete.procedure.head"), checkBox);
        if (isConfirm) {
            procedureManagerService.removeProcedure(localProcedure, checkBox.isSelected());
            procedureManagerController.reloadProcedureList();
            AuditLogService.log("Delete procedure",
                    localProcedure.getProcedureName() + " " + localProcedure.getVersion(), "", "Success");
        }
    }

    /**
     * Execute a procedure.
     */
    public void executeRobot(LocalProcedure localProcedure) {
        // Runs on this item's worker thread, which checks every second until it flips the static
        // flag from false to true. If two items start together, the second waits until the first's
        // cleanup block has run on the FX thread.
        procedureExecute.execute(() -> {
            while (!running.compareAndSet(false, true)) {
                ThreadUtils.sleep(TRIGGER_INTERVAL);
            }
            // The poll and the claim are one atomic step through compareAndSet.
            try {
                if (localProcedure.getSource().equals(ProcedureSource.LOCAL.getSource())) {
                    // Only local procedures mark the item as running; MC runs leave isThisRunning
                    // and the icon untouched.
                    Platform.runLater(this::startRunning);
                }
                ControllerManager.getController(ProcedureManagerController.class).executeProcedure(localProcedure);
            } catch (AgentRuntimeException e) {
                LOGGER.error("Execute procedure {} occurred error or interrupted.", localProcedure.getProcedureName(),
                        e);
            } finally {
                // The flag is released inside runLater, after the local cleanup, so it stays
                // claimed until the FX thread processes this block. Since this task claimed it,
                // the compareAndSet from true succeeds.
                Platform.runLater(() -> {
                    if (localProcedure.getSource().equals(ProcedureSource.LOCAL.getSource())) {
                        ControllerManager.getController(ProcedureManagerController.class)
                                .removeExecutingProcedure("");
                        endRunning();
                    }
                    running.compareAndSet(true, false);
                });
            }
        });
    }

    /**
     * Marks this procedure as running and refreshes the schedule icon.
     */
    public void startRunning() {
        isThisRunning = true;
        refreshPlayIcon();
    }

    /**
     * Marks this procedure as no longer running and refreshes the schedule icon.
     */
    public void endRunning() {
        isThisRunning = false;
        // Refreshes whichever controller is registered for this unique id rather than this
        // instance directly.
        ProcedureListItemController controller = ControllerManager.getController(getClass(),
                localProcedure.getUniqueId());
        controller.refreshPlayIcon();
    }

    /**
     * Switches the schedule button between new and edit.
     */
    public void refreshPlayIcon() {
        LocalProcedure procedure = localProcedure;
        // For MC items the schedule is keyed on the stored record's id. If no record is found,
        // null is passed to findByProcedureId.
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            procedure = localProcedureRepository.findByJobIdAndProcedureId(localProcedure.getJobId(),
                    localProcedure.getProcedureId());
        }
        taskScheduledResult = taskScheduledRepository
                .findByProcedureId(procedure != null ? procedure.getId() : null);
        // Any stored schedule selects the edit icon and tooltip; none selects new.
        hasSchedule = taskScheduledResult == null ? false : true;
        // The repository reads run on the calling thread, which may be the worker thread; only
        // widget changes are posted to the FX thread.
        Platform.runLater(() -> {
            imgViewSchedule.setImage(hasSchedule ? imgScheduleEdit : imgScheduleNew);
            btnSchedule.setTooltip(new Tooltip(
                    ResourceHelper.getString(hasSchedule ? "process.operation.schedule.edit"
                            : "process.operation.schedule.new")));
        });
    }

    /**
     * Is running or not.
     * @return running status.
     */
    public boolean isRunning() {
        // Reads the shared static flag, so it is true while any item's run holds the claim, not
        // only this item's.
        return running.get();
    }

    private void initRemoteProcedure() {
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource())) {
            // An MC procedure whose uid is not yet stored shows download and a disabled start.
            // Once stored, the held object takes the stored id so later lookups use it. Delete is
            // hidden for every MC item.
            if (!localProcedureRepository.existsByProcedureUid(localProcedure.getProcedureUid())) {
                GUIUtils.showNode(download);
                GUIUtils.hideNode(btnStart);
                GUIUtils.hideNode(btnSchedule);
                GUIUtils.showNode(btnDisabledStart);
            } else {
                LocalProcedure remoteProcedure = localProcedureRepository
                        .findByJobIdAndProcedureId(localProcedure.getJobId(), localProcedure.getProcedureId());
                if (Objects.nonNull(remoteProcedure)) {
                    localProcedure.setId(remoteProcedure.getId());
                }
            }
            GUIUtils.hideNode(btnDelete);
        }
    }

    /**
     * Confirm certificate detail.
     * @param certFile cert file.
     * @return confirmation result.
     */
    private boolean confirmCertDetail(File certFile) {
        CertificateInfo certificateInfo;
        try {
            // A parse failure becomes AgentRuntimeException, so showRunWarning ends without
            // importing or trusting anything.
            certificateInfo = CertificateHelper.getCertifateInfo(certFile);
        } catch (IPACertificateInvalidException e) {
            throw new AgentRuntimeException("Certificate file not found or parse failed.");
        }
        // True only if the user accepts the dialog built from the certDetail view for this
        // certificate.
        boolean confirmTrustCert = GUIUtils
                .alertNode(ResourceHelper.getString("certificate.text.detail.title"),
                        ResourceHelper.getString("process.query.trust.certificate"),
                        "certificate/certDetail", new CertDetailController(certificateInfo));
        return confirmTrustCert;
    }
}
