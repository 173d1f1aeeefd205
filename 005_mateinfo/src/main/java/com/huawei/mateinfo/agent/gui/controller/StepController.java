package com.huawei.mateinfo.agent.gui.controller;

/**
 * 页面步骤专用的控制器
 * 实现StepController的Controller能够享受到StepFrameController的控制权
 */
public interface StepController {
    /**
     * 用于其他StepPage校验输入
     * 在handleNext切换页面前调用
     *
     * @return 该页面输入是否合法
     */
    boolean validateInput();
}
