/*
 * Implements the client action by bringing the main stage to the front, calling its init first
 * when it is not showing.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.agent.spi.ClientActionService;

import org.springframework.stereotype.Component;

@Component
public class AgentActionService implements ClientActionService {
    @Override
    public void showMainWindow() {
        GUIUtils.showStageToFront(StageManager.getMainStage());
    }
}
