/*
 * Shows the agent version from RPAConfiguration in the About tab's text node, as " (version) "
 * with surrounding spaces and parentheses.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class AboutController implements TabController {
    @FXML
    Text textVersion;

    @Override
    public void initialize() {
        textVersion.setText(" (" + RPAConfiguration.getAgentVersion() + ") ");
    }
}
