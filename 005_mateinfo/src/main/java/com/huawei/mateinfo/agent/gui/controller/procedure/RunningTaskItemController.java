/*
 * Controls one row of the running-task view: it shows the procedure's name and version, and its
 * job name only while the client connection is online. Its stop button asks for confirmation and
 * then stops the task by its uid. The constructor must supply the data before FXML calls
 * initialize, since initWidget reads scriptInfo.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * 执行视图->项目
 *
 */
public class RunningTaskItemController {

    @FXML
    protected Text textRunningName;

    @FXML
    protected Text textRunningJob;

    @FXML
    protected HBox hbJob;

    @FXML
    protected Text textRunningVersion;

    @FXML
    protected Button btnStop;

    private LocalProcedure scriptInfo;

    /**
     * The key passed to stopRunningProcedure; the list controller also tags this row's node with
     * it.
     */
    private String taskUid;

    private ProcedureExecuteService procedureExecuteService;

    @FXML
    protected void initialize() {
        initWidget();
        initEventListener();
    }

    private void initWidget() {
        this.textRunningName.setText(this.scriptInfo.getProcedureName());
        this.textRunningVersion.setText(this.scriptInfo.getVersion());
        // Connection state is checked only once, when the row is built, and does not update
        // afterwards.
        if (ClientStatusManager.getInstance().isConnOffline()) {
            GUIUtils.hideNode(this.hbJob);
        } else {
            GUIUtils.showNode(this.hbJob);
            this.textRunningJob.setText(this.scriptInfo.getJobName());
        }
    }

    public RunningTaskItemController(String taskUid, LocalProcedure scriptInfo) {
        this.procedureExecuteService = ClientBeanFactory.getBean(ProcedureExecuteService.class);
        this.taskUid = taskUid;
        this.scriptInfo = scriptInfo;
    }

    private void initEventListener() {
        this.btnStop.setOnMouseClicked(event -> {
            boolean confirmStop = GUIUtils.alertQuery(ResourceHelper.getString("process.query.stop.executing.process"));
            // Declining the confirmation leaves the task running.
            if (confirmStop) {
                this.procedureExecuteService.stopRunningProcedure(this.taskUid);
            }
        });
    }
}
