/*
 * Drives a two-step dialog for one procedure: a parameter table and, for scheduled runs, a
 * schedule pane built from the selected type's radio button. Saving either starts the procedure at
 * once or creates or updates its stored TaskScheduled. The constructor fetches the services from
 * ClientBeanFactory and decides local versus remote from the procedure's source, and initialize
 * then branches on isSchedule. For scheduling, initSchedule loads any existing schedule before
 * initParam, because initParam reads its id. The toggle listener builds datePicker, which
 * initTaskScheduledModel and saveSchedule then read. A thrown AgentRuntimeException from validate
 * ends the save handler before close runs.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureParamService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureScheduleService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.schedule.ScheduleTypeHandler;
import com.huawei.mateinfo.agent.service.task.TaskExecuteService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcedureTaskController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureTaskController.class);

    @FXML
    BorderPane rootLayout;

    @FXML
    VBox vboxSchedule;

    @FXML
    TextField procedureNameText;

    @FXML
    RadioButton rbOnce;

    @FXML
    RadioButton rbDaily;

    @FXML
    RadioButton rbWeekly;

    @FXML
    RadioButton rbCron;

    @FXML
    VBox scheduleTypeContent;

    @FXML
    Button btnCancel;

    @FXML
    Button btnSave;

    @FXML
    Button btnStop;

    @FXML
    Button btnPreStep;

    @FXML
    Button btnNextStep;

    @FXML
    Label scheduleTitle;

    /**
     * Created here rather than injected, and added back to scheduleTypeContent on every type
     * change after that box is cleared.
     */
    Label scheduleLabel = new Label();

    /**
     * Set only by scheduleTypeListener from the selected ScheduleTypeHandler and may be null when
     * the handler returns none; initTaskScheduledModel and saveSchedule read it.
     */
    DateTimePicker datePicker;

    private ToggleGroup toggleGroup = new ToggleGroup();

    private LocalProcedure localProcedure;

    private ProcedureManagerController procedureManagerController;

    private ProcedureListItemController procedureListItemController;

    private TaskScheduled taskScheduled;

    private ProcedureScheduleService procedureScheduleService;

    private ProcedureExecuteService procedureExecuteService;

    private ProcedureParamService procedureParamService;

    private TaskScheduledRepository taskScheduledRepository;

    private ProcedureParamController procedureParamController;

    /**
     * Cached after the first showProcedureParam, so moving between steps keeps showing the same
     * table and its edits.
     */
    private Node paramsTable;

    /**
     * Chosen by the caller: true takes the initSchedule and saveSchedule path, false the
     * initRunNow and runNow path.
     */
    private boolean isSchedule;

    private boolean isLocal;

    private List<ProcedureParam> procedureParams;

    public ProcedureTaskController(LocalProcedure localProcedure,
            ProcedureListItemController procedureListItemController, boolean isSchedule) {
        this.procedureScheduleService = ClientBeanFactory.getBean(ProcedureScheduleService.class);
        this.procedureExecuteService = ClientBeanFactory.getBean(ProcedureExecuteService.class);
        this.procedureParamService = ClientBeanFactory.getBean(ProcedureParamService.class);
        this.taskScheduledRepository = ClientBeanFactory.getBean(TaskScheduledRepository.class);
        // The constant sits on the left of equals, so a null source gives false and the procedure
        // is treated as remote.
        this.isLocal = ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource());
        this.localProcedure = localProcedure;
        this.procedureListItemController = procedureListItemController;
        this.isSchedule = isSchedule;
        // One parameter controller serves both the run-now and the schedule path, and both later
        // save through it.
        this.procedureParamController = new ProcedureParamController(localProcedure);
    }

    @FXML
    public void initialize() {
        ControllerManager.addController(this);
        initWidget();
        if (!isSchedule) {
            initRunNow();
        } else {
            initSchedule();
        }
    }

    private void initWidget() {
        // Looked up from the registry rather than injected; close dereferences it.
        procedureManagerController = ControllerManager.getController(ProcedureManagerController.class);
        procedureNameText.setText(localProcedure.getProcedureName());

        btnCancel.setOnMouseClicked(event -> close());
        btnSave.setOnMouseClicked(event -> {
            createTask();
            close();
        });
        // stops and deletes the existing schedule
        btnStop.setOnMouseClicked(event -> {
            // taskScheduled is the record loaded in initSchedule; initTaskScheduledModel makes
            // this button visible only when that record has an id.
            this.procedureScheduleService.deleteScheduleTask(this.taskScheduled);
            GUIUtils.alertSuccess(ResourceHelper.getString("schedule.stop.success"));
            this.procedureListItemController.refreshPlayIcon();
            close();
        });
    }

    private void initRunNow() {
        initParam();
        showProcedureParam();
        // showProcedureParam has just shown the back button; it is hidden again because run-now
        // has no schedule step to go back to.
        GUIUtils.hideNode(this.btnPreStep);
    }

    private void initSchedule() {
        // Looked up by procedure id: a found record switches the title to edit mode, otherwise a
        // fresh TaskScheduled with a null id is used.
        TaskScheduled taskScheduledResult = this.taskScheduledRepository.findByProcedureId(this.localProcedure.getId());
        if (taskScheduledResult != null) {
            this.taskScheduled = taskScheduledResult;
            this.scheduleTitle.setText(ResourceHelper.getString("schedule.edit"));
        } else {
            this.taskScheduled = new TaskScheduled();
        }
        initParam();
        // Registered before initScheduleTypeRadioButton selects a button, so that first selection
        // already builds the type's content and datePicker.
        this.toggleGroup.selectedToggleProperty()
                .addListener((InvalidationListener) observable -> scheduleTypeListener());
        initScheduleTypeRadioButton(this.taskScheduled.getScheduleType());
        // Must come after the radio selection, because it fills the datePicker the listener has
        // just created.
        initTaskScheduledModel();
    }

    private void initParam() {
        // local procedures read their parameters locally, remote ones pull them
        if (this.isLocal) {
            // isInit is true for run-now or for a schedule that has not been saved yet (id null);
            // editing a saved schedule passes false.
            boolean isInit = !this.isSchedule || this.taskScheduled.getId() == null;
            this.procedureParams = procedureParamService.queryParam(localProcedure, isInit);
        } else {
            this.procedureParams = procedureParamService.pullParam(localProcedure);
        }
    }

    /**
     * Fills the date picker from the stored schedule.
     */
    private void initTaskScheduledModel() {
        if (StringUtils.isNotEmpty(this.taskScheduled.getStartTime())) {
            // ONCE stores a full date and time, while the other types store only a time of day
            // such as 08:30:00, so the pattern follows the type.
            DateTimeFormatter formatter = DateTimeFormatter
                    .ofPattern((this.taskScheduled.getScheduleType() == ScheduleType.ONCE.getType()) ? "yyyy-MM-dd HH:mm:ss"
                            : "HH:mm:ss");
            if (this.taskScheduled.getScheduleType() == ScheduleType.ONCE.getType()) {
                // The stored ONCE value carries no zone, so it is read as a local date-time in the
                // system default zone.
                this.datePicker.setDateTimeValue(
                        ZonedDateTime.of(LocalDateTime.parse(this.taskScheduled.getStartTime(), formatter),
                                ZoneId.systemDefault()));
            } else {
                this.datePicker.setTimeValue(LocalTime.parse(this.taskScheduled.getStartTime(), formatter));
            }
        }
        if (this.taskScheduled.getId() != null) {
            GUIUtils.showNode(this.btnStop);
        }
    }

    private void createTask() {
        validate();
        if (this.isSchedule) {
            saveSchedule();
        } else {
            runNow();
        }
    }

    private void validate() {
        // The executor must be able to take the procedure; the error key is picked by isLocal.
        if (!this.procedureScheduleService.canBeTriggered(this.localProcedure)) {
            throw new AgentRuntimeException(
                    this.isLocal ? "process.message.executor.isOnline" : "process.message.executor.isOffline");
        }

        // a local procedure may not run now or once while another one is running
        if (ProcedureSource.LOCAL.getSource().equals(this.localProcedure.getSource())
                && TaskExecuteService.isRunning()) {

            // While a procedure is running, a local run-now is refused outright, and a schedule is
            // refused only when its type is ONCE.
            if (!this.isSchedule) {
                throw new AgentRuntimeException("process.message.exist.running.procedure");
            }

            // The user data is the Integer code set in initScheduleTypeRadioButton, unboxed here
            // for the comparison.
            if ((int) this.toggleGroup.getSelectedToggle().getUserData() == ScheduleType.ONCE.getType()) {
                throw new AgentRuntimeException("process.message.exist.running.procedure");
            }
        }
    }

    private void runNow() {
        this.procedureParamController.saveProcedureParam(TaskType.RUN_NOW);
        // A run-now execution is linked to no schedule, so the id is cleared before the robot
        // starts.
        this.localProcedure.setScheduledId(null);
        this.procedureListItemController.executeRobot(this.localProcedure);
    }

    private void saveSchedule() {
        // The user data holds the ScheduleType code that initScheduleTypeRadioButton attached to
        // the selected button.
        Integer scheduleType = (Integer) this.toggleGroup.getSelectedToggle().getUserData();
        this.taskScheduled.setScheduleType(scheduleType);
        // The type's handler copies the picker's values into the model, which relies on datePicker
        // having been built for this same type.
        ScheduleTypeHandler.get(scheduleType).setParam(this.datePicker, this.taskScheduled);
        this.taskScheduled.setProcedureId(localProcedure.getId());
        // Set on every save, so an update also overwrites the creation time.
        this.taskScheduled.setCreateTime(new Date().getTime());
        // A null id means the record was never persisted, which decides between create and update.
        boolean isCreate = this.taskScheduled.getId() == null;
        if (isCreate) {
            this.procedureScheduleService.createScheduleTask(this.taskScheduled);
        } else {
            this.procedureScheduleService.updateScheduleTask(this.taskScheduled);
        }
        if (this.isLocal) {
            GUIUtils.alertSuccess(ResourceHelper.getString("schedule.save.success"));
        } else {
            GUIUtils.alertInfo(ResourceHelper.getString("process.message.manager.invocation"));
        }

        // Read after the create or update call, so it holds whatever id the model carries once the
        // save has run.
        this.localProcedure.setScheduledId(this.taskScheduled.getId());
        // Parameters are saved after the schedule and tagged SCHEDULED, in contrast to RUN_NOW in
        // runNow.
        this.procedureParamController.saveProcedureParam(TaskType.SCHEDULED);
        this.procedureListItemController.refreshPlayIcon();
    }

    /**
     * Rebuilds the schedule content for the selected schedule type.
     */
    private void scheduleTypeListener() {
        // The box is cleared and the label re-added first, so the label sits above the content the
        // handler appends.
        this.scheduleTypeContent.getChildren().clear();
        Integer scheduleType = (Integer) toggleGroup.getSelectedToggle().getUserData();
        this.scheduleTypeContent.getChildren().add(this.scheduleLabel);
        this.datePicker = ScheduleTypeHandler.get(scheduleType).initContent(taskScheduled, this.scheduleLabel,
                this.scheduleTypeContent);
        if (datePicker != null) {
            GUIUtils.setMarginTop(datePicker, 10);
        }
    }

    /**
     * Groups the schedule type radio buttons and selects the given type.
     */
    private void initScheduleTypeRadioButton(Integer scheduleType) {
        this.rbOnce.setToggleGroup(this.toggleGroup);
        this.rbOnce.setUserData(ScheduleType.ONCE.getType());

        this.rbDaily.setToggleGroup(this.toggleGroup);
        this.rbDaily.setUserData(ScheduleType.DAILY.getType());

        this.rbWeekly.setToggleGroup(this.toggleGroup);
        this.rbWeekly.setUserData(ScheduleType.WEEKLY.getType());

        this.rbCron.setToggleGroup(this.toggleGroup);
        this.rbCron.setUserData(ScheduleType.CRON.getType());

        // A code outside the four types hits default and leaves every button unselected, so no
        // content is built until the user picks one.
        switch (ScheduleType.getByType(scheduleType)) {
            case ONCE:
                this.rbOnce.setSelected(true);
                break;
            case DAILY:
                this.rbDaily.setSelected(true);
                break;
            case WEEKLY:
                this.rbWeekly.setSelected(true);
                break;
            case CRON:
                this.rbCron.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the procedure list of the procedure's source.
     */
    public void close() {
        // Local procedures return to the local list pane and remote ones to the remote pane, with
        // the source passed along.
        procedureManagerController.setListPaneContent(
                this.isLocal ? procedureManagerController.vboxListPaneContent
                        : procedureManagerController.remoteVboxListPaneContent,
                this.localProcedure.getSource());
    }

    @FXML
    protected void showProcedureParam() {
        try {
            // Built on first call from procedureParams, so initParam must have run before this.
            if (this.paramsTable == null) {
                this.procedureParamController.setData(procedureParamService.getTableDataList(procedureParams));
                this.paramsTable = GUIUtils.loadNode("procedure/procedureParam", this.procedureParamController);
            }
            rootLayout.setCenter(this.paramsTable);
            GUIUtils.hideNode(this.btnNextStep);
            GUIUtils.showNode(this.btnPreStep);
            GUIUtils.showNode(this.btnSave);
        } catch (AgentRuntimeException e) {
            GUIUtils.alertError(ResourceHelper.getString(e.getMessageI18nKey()));
        }
    }

    @FXML
    protected void showSchedule() {
        // Going back to the schedule pane hides Save, so a schedule can only be saved from the
        // parameter step.
        rootLayout.setCenter(vboxSchedule);
        GUIUtils.hideNode(this.btnSave);
        GUIUtils.hideNode(this.btnPreStep);
        GUIUtils.showNode(this.btnNextStep);
    }
}
