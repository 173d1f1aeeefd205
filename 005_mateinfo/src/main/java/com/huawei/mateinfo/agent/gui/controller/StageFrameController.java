/*
 * Base for window controllers that wires FXML-injected title-bar buttons to a CustomStage:
 * minimize iconifies it, close closes it, and maximize and restore switch the maximized state
 * while showing only the button for the opposite action.
 */
package com.huawei.mateinfo.agent.gui.controller;

import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.control.CustomStage;

import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Service to inject the buttons when maximize and restore window
 */
public abstract class StageFrameController {
    @FXML
    Button btnMinimize;

    @FXML
    Button btnMaximize;

    @FXML
    Button btnRestoreWindow;

    @FXML
    protected Button btnClose;

    /**
     * Stage given at construction and acted on by every button handler.
     */
    CustomStage customStage;

    /**
     * constructor
     *
     * @param customStage customStage
     */
    public StageFrameController(CustomStage customStage) {
        this.customStage = customStage;
    }

    /**
     * initialize
     */
    protected void initialize() {
        // Minimize and close buttons must be present in the FXML; the maximize and restore buttons
        // are optional and are wired only when injected.
        btnMinimize.setOnMouseClicked(event -> customStage.setIconified(true));
        btnClose.setOnMouseClicked(event -> customStage.close());
        if (Objects.nonNull(btnMaximize)) {
            btnMaximize.setOnMouseClicked(event -> {
                customStage.setMaximized(true);
                GUIUtils.hideNode(btnMaximize);
                GUIUtils.showNode(btnRestoreWindow);
            });
        }
        if (Objects.nonNull(btnRestoreWindow)) {
            btnRestoreWindow.setOnMouseClicked(event -> {
                customStage.setMaximized(false);
                GUIUtils.hideNode(btnRestoreWindow);
                GUIUtils.showNode(btnMaximize);
            });
        }
    }
}
