/*
 * Maintains the running-task list: each row is loaded from the runningTaskItem layout with its own
 * item controller and tagged with its task uid, and a placeholder box is shown whenever the list
 * is empty.
 */
package com.huawei.mateinfo.agent.gui.controller.procedure;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.model.LocalProcedure;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * 执行视图->列表
 *
 */

public class RunningTaskListController {

    @FXML
    protected VBox vBoxTaskList;

    @FXML
    protected VBox vboxNoExecuting;

    @FXML
    protected void initialize() {
        ControllerManager.addController(this);
    }

    public void addRunningTaskView(String taskUid, LocalProcedure localProcedure) {
        RunningTaskItemController taskItemController = new RunningTaskItemController(taskUid, localProcedure);
        Node taskItemNode = GUIUtils.loadNode("procedure/runningTaskItem", taskItemController);
        taskItemNode.setUserData(taskUid);
        this.vBoxTaskList.getChildren().add(taskItemNode);
        // Once a row exists the placeholder is taken out; removing a node that is not present
        // changes nothing.
        this.vBoxTaskList.getChildren().remove(vboxNoExecuting);
    }

    public void removeRunningTaskView(String taskUid) {
        // Removal is posted to the JavaFX application thread, which addRunningTaskView does not
        // do.
        Platform.runLater(() -> {
            // Matching uses contains rather than equals, so uid "12" also removes a row tagged
            // "a12b"; null user data is compared as "null".
            this.vBoxTaskList.getChildren().removeIf(node -> String.valueOf(node.getUserData()).contains(taskUid));
            // Once the last row is gone the placeholder is shown again.
            if (this.vBoxTaskList.getChildren().size() == 0) {
                this.vBoxTaskList.getChildren().add(vboxNoExecuting);
            }
        });
    }
}
