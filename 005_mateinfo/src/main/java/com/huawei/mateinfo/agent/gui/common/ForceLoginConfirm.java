/*
 * Asks the user on the JavaFX thread whether to force a login. On confirmation it reruns the
 * supplied retry with an "isForceLogin" flag set in the custom context, and clears the flag after
 * the retry returns. If the user declines, nothing is retried and the flag is never set.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.sdk.common.context.ContextManager;

import javafx.application.Platform;

/**
 * 强制登录的提醒处理工具
 */
public class ForceLoginConfirm {
    /**
     * 登录出现异常的时候，提示强制登录
     *
     * @param forceLoginRetryFunction 重试的方法
     * @param message                 提示消息
     */
    public static void confirmForceLogin(ForceLoginRetryFunction forceLoginRetryFunction, String message) {
        // 确认框需在Javafx的线程中弹出
        Platform.runLater(() -> {
            boolean confirm = GUIUtils.alertQuery(message);
            if (confirm) {
                // 设置强制登录标志
                ContextManager.getCustomContext().set("isForceLogin", "true");
                // 执行重试
                forceLoginRetryFunction.retry();
                // 清理强制登录标志
                ContextManager.getCustomContext().clear("isForceLogin");
            }
        });
    }
}
