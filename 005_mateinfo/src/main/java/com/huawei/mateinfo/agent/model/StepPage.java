package com.huawei.mateinfo.agent.model;

import com.huawei.mateinfo.agent.gui.controller.StepController;

import javafx.scene.Node;

/**
 * A page of a step wizard with the controller that checks its input.
 */
public class StepPage {
    private final Node pageNode;

    private final StepController pageController;

    public StepPage(Node pageNode, StepController pageController) {
        this.pageNode = pageNode;
        this.pageController = pageController;
    }

    public Node getPageNode() {
        return pageNode;
    }

    public StepController getPageController() {
        return pageController;
    }
}
