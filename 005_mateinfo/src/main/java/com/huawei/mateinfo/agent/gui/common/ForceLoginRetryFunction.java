/*
 * Retry action that ForceLoginConfirm runs on the JavaFX thread while the force-login flag is set.
 */
package com.huawei.mateinfo.agent.gui.common;

public interface ForceLoginRetryFunction {
    /**
     * 重试
     */
    void retry();
}
