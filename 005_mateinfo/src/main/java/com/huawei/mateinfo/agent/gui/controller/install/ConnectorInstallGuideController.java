/*
 * Fills a read-only text area with the connector installation guide when its FXML view loads. The
 * guide file is chosen by the language the user selected in the installer, at
 * DOC_DIR/connectorInstallGuide/ConnectorInstallGuide_ followed by that language's tag.
 * InstallFrameController embeds this view the first time its guide link is clicked.
 */
package com.huawei.mateinfo.agent.gui.controller.install;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

/**
 * show guide document to ask trust connector program
 *
 */
public final class ConnectorInstallGuideController {

    @FXML
    TextArea textAreaContent;

    private static final String GUIDE_FILE_DIR = InstallPaths.DOC_DIR + File.separator + "connectorInstallGuide";

    @FXML
    protected void initialize() {
        // Runs once, after injection, so the text reflects the language selected when the view is
        // first loaded.
        textAreaContent.setText(getStatementContent());
    }

    private String getStatementContent() {
        File statementFile = getStatementFile();
        return CommonFileTool.readFile(statementFile);
    }

    private File getStatementFile() {
        // The tag is appended straight after the underscore with no extension, so a file must
        // exist under exactly that name.
        String languageTag = ResourceHelper.getLanguageTag(InstallManager.getSelectedLanguage());
        String filePath = GUIDE_FILE_DIR + File.separator + "ConnectorInstallGuide_" + languageTag;
        return CommonFileTool.newFile(filePath);
    }

}
