package com.huawei.mateinfo.agent.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertChooseController;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertDetailController;
import com.huawei.mateinfo.agent.gui.controller.dialog.CommonDialogController;
import com.huawei.mateinfo.agent.gui.controller.dialog.DialogType;
import com.huawei.mateinfo.agent.gui.controller.procedure.ErrorScanListController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureListItemController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureParamController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureTaskController;
import com.huawei.mateinfo.agent.gui.controller.procedure.RunningTaskItemController;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Every FXML page loads with its controller, in both languages.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class FxmlPagesTest {
    /** Pages that name their controller in the FXML. */
    private static final List<String> PAGES = Arrays.asList("procedure/procedureManagement", "install/installFrame",
        "settings/settingFrame", "logs/logsManagement", "settings/generalSetting", "settings/connectionSetting",
        "settings/proxySetting", "certificate/certManagement", "certificate/certImportFrame",
        "procedure/runningTaskList", "procedure/closeConfirm", "logs/eventLogs", "logs/scriptLogs",
        "install/connectorInstallGuide", "uninstall/uninstall");

    @Test
    void everyPageLoadsWithItsControllerInBothLanguages() throws Exception {
        GuiTestSupport.startAgentContext();
        // The loop ends on ENGLISH, the language the installation also leaves set for the later
        // tests in this JVM.
        for (String language : Arrays.asList(ResourceHelper.CHINESE, ResourceHelper.ENGLISH)) {
            // Switched before loading, so each page resolves its texts from the chosen language's
            // resources.
            ResourceHelper.switchLanguage(language);
            GuiTestSupport.onFx(() -> {
                for (String page : PAGES) {
                    // These pages build their own controller from the FXML.
                    assertNotNull(GUIUtils.loadNode(page), page);
                }
                // The pages from here on take a controller built in code. A local procedure with
                // only name, version and source is enough for them.
                LocalProcedure procedure = new LocalProcedure();
                procedure.setProcedureName("demo");
                procedure.setVersion("1.0");
                procedure.setSource(ProcedureSource.LOCAL.getSource());
                ProcedureListItemController item = new ProcedureListItemController(procedure);
                assertNotNull(GUIUtils.loadNode("procedure/procedureListItem", item));
                assertNotNull(GUIUtils.loadNode("dialog/commonDialog",
                    new CommonDialogController(DialogType.INFO, "title", "content", null)));
                assertNotNull(GUIUtils.loadNode("certificate/certChoose", new CertChooseController()));
                assertNotNull(GUIUtils.loadNode("certificate/certDetail", new CertDetailController(null)));
                assertNotNull(GUIUtils.loadNode("procedure/errorScanList",
                    new ErrorScanListController(Collections.singletonMap("a.zip", "error"))));
                assertNotNull(GUIUtils.loadNode("procedure/runningTaskItem", new RunningTaskItemController("", procedure)));
                assertNotNull(GUIUtils.loadNode("procedure/procedureParam", new ProcedureParamController(procedure)));
                // The task page gets the same list item controller as the list item page above.
                assertNotNull(GUIUtils.loadNode("procedure/procedureTask", new ProcedureTaskController(procedure, item, true)));
                return null;
            });
        }
    }
}
