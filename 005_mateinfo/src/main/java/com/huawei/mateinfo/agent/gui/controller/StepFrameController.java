/*
 * Base for wizard-style windows that show one StepPage at a time in the centre of mainBorderPane.
 * stepPageList must hold at least one page before initialize runs, since initialize shows index 0,
 * and tempPageIndex tracks the page on screen. handleNext moves forward only when the current
 * page's controller accepts its input, handlePrev moves back, and both adjust which of Prev, Next
 * and Finish are visible.
 */
package com.huawei.mateinfo.agent.gui.controller;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.model.StepPage;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page controller which can be used to change pages
 */
public abstract class StepFrameController {
    private static final Logger LOGGER = LoggerFactory.getLogger(StepFrameController.class);

    @FXML
    private Button btnNext;

    @FXML
    protected Button btnPrev;

    @FXML
    private Button btnCancel;

    /**
     * 完成按钮，在最后一个页面显示
     */
    @FXML
    protected Button btnFinish;

    @FXML
    protected BorderPane mainBorderPane;

    protected List<StepPage> stepPageList = new ArrayList<>();

    /**
     * Index into stepPageList of the page currently shown.
     */
    protected int tempPageIndex = 0;


    @FXML
    protected void initialize() {
        ControllerManager.addController(this);
        mainBorderPane.setCenter(stepPageList.get(0).getPageNode());
        // With a single page the wizard starts on its last page, so Finish replaces Next.
        if (stepPageList.size() == 1) {
            GUIUtils.showNode(btnFinish);
            GUIUtils.hideNode(btnNext);
        }
    }

    /**
     * 初始化Step页面，注入Controller
     *
     * @param pageName   该页面所处的fxml文件名称
     * @param controller 该页面将注入的Controller
     * @return 已注入Controller的页面
     */
    protected StepPage getPage(String pageName, StepController controller) {
        Node pageNode = GUIUtils.loadNode(pageName, controller);
        return new StepPage(pageNode, controller);
    }

    @FXML
    protected void handleNext() {
        StepPage currentPage = stepPageList.get(tempPageIndex);
        // Invalid input keeps the current page and the buttons unchanged.
        if (currentPage.getPageController().validateInput()) {
            // Reset first so Prev becomes visible after leaving page 0 and Finish is hidden again;
            // the last-page check below then overrides it.
            resetButtonVisibility();
            tempPageIndex++;
            mainBorderPane.setCenter(stepPageList.get(tempPageIndex).getPageNode());
            if (tempPageIndex == stepPageList.size() - 1) {
                //已经是最后一个页面，隐藏下一步按钮，显示完成按钮
                GUIUtils.hideNode(btnNext);
                GUIUtils.showNode(btnFinish);
            }
        }
    }

    @FXML
    protected void handlePrev() {
        resetButtonVisibility();
        tempPageIndex--;
        mainBorderPane.setCenter(stepPageList.get(tempPageIndex).getPageNode());
        // On any page above 0, Prev stays visible because resetButtonVisibility showed it.
        if (tempPageIndex == 0) {
            //当回到第一个页面时，隐藏上一步按钮
            GUIUtils.hideNode(btnPrev);
        }
    }

    @FXML
    protected void handleCancel() {
        GUIUtils.closeCurrentStage(mainBorderPane);
    }

    /**
     * setInstallDisable
     *
     * @param isDisable boolean
     */
    public void setInstallDisable(boolean isDisable) {
        // Only Next is disabled; Prev, Cancel and Finish are unaffected.
        btnNext.setDisable(isDisable);
    }

    /**
     * 下一页和上一页按钮都显示，隐藏完成按钮
     */
    protected void resetButtonVisibility() {
        GUIUtils.showNode(btnNext);
        GUIUtils.showNode(btnPrev);
        GUIUtils.hideNode(btnFinish);
    }
}
