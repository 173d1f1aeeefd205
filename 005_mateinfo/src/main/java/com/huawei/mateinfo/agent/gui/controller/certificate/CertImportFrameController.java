package com.huawei.mateinfo.agent.gui.controller.certificate;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.StepFrameController;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.StepPage;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

/**
 * To import certificate to trust keystore
 * There are 2 steps:
 * Choose certificate file and define alias
 * Certificate detail info
 */

public final class CertImportFrameController extends StepFrameController {

    /**
     * constructor
     */ 
    public CertImportFrameController() {
        // Register the frame controller to controller manager
        ControllerManager.addController(this);
        // Add certificate choose page
        stepPageList.add(getPage("certificate/certChoose", new CertChooseController()));
        // Add certificate detail page
        stepPageList.add(getPage("certificate/certDetail", new CertDetailController(null)));
    }

    /**
     * Only the current page is validated; reaching Finish assumes the earlier steps have already
     * passed.
     */
    @FXML
    protected void handleFinish(ActionEvent event) {
        StepPage currentPage = stepPageList.get(tempPageIndex);
        if (currentPage.getPageController().validateInput()) {
            try {
                // If the import throws, the finally block still closes the frame, and the
                // exception goes on to the caller without the list refresh or the success alert.
                importCertificate();
            } catch (AgentRuntimeException e) {
                throw e;
            } finally {
                // Close certificate import frame
                GUIUtils.closeCurrentStage(mainBorderPane);
            }
            ControllerManager.getController(CertManagementController.class).showCertList();
            GUIUtils.alertSuccess(ResourceHelper.getString("config.import.success"));
        }
    }

    private void importCertificate() {
        // The choose step's controller is looked up from ControllerManager, so it must have been
        // registered during this wizard.
        CertChooseController certChooseController = ControllerManager.getController(CertChooseController.class);
        // Get certificate alias
        String alias = certChooseController.getAlias();
        // Get certificate file path
        String certPath = CommonFileTool.getCanonicalPath(certChooseController.getCertFile());
        // Import certificate to trusted certificate keystore
        CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_FILE, certPath, alias);
        // The audit entry uses only the file name, not the full path used for the import.
        String operateObject = "Alias: " + alias + "; Filename: "
                + CommonFileTool.getFileName(certChooseController.getCertFile());
        // The audit record is written only after importCerts returns without throwing.
        AuditLogService.log("Import Certificate", operateObject, "", "Success");
    }
}
