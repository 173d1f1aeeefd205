package com.huawei.mateinfo.agent.gui.controller.certificate;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.LimitTextField;
import com.huawei.mateinfo.agent.gui.controller.StepController;
import com.huawei.mateinfo.agent.model.CertificateInfoDTO;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.ssl.cert.CRLUtils;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.io.File;
import java.security.KeyStoreException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate choose controller is subordinate controller of CertImportFrameController
 * The certificate file's alias will be defined here.
 */

public class CertChooseController implements StepController {
    /**
     * Logger for this controller; only the alias step's keystore failure is logged, other failures
     * surface as AgentRuntimeException.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CertChooseController.class);
    @FXML
    VBox rootLayout;

    @FXML
    TextField tfCertPath;

    @FXML
    LimitTextField tfCertAlias;

    private File certFile;

    private CertificateInfo certificate;

    /**
     * 512 KiB, i.e. 512 * 1024 = 524288 bytes; larger files are rejected before any parsing is
     * attempted.
     */
    private static final long MAX_CERT_FILE_LENGTH = 512 * 1024;

    /**
     * Initialize
     */
    @FXML
    protected void initialize() {
        // Registering lets CertImportFrameController look this instance up by class when the
        // wizard finishes.
        ControllerManager.addController(this);
    }

    public File getCertFile() {
        return certFile;
    }

    public String getAlias() {
        return tfCertAlias.getText();
    }

    /**
     * certFile and certificate change only when the chosen file passes validation, so a refused or
     * cancelled choice keeps the last accepted file, as tfCertPath does.
     */
    @FXML
    protected void handleFileChoose() {
        // Set file choose properties
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
                ResourceHelper.getString("certificate.text.browse.descrp"), "*.cer", "*.crt");
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setTitle(ResourceHelper.getString("certificate.text.browse.title"));
        fileChooser.setInitialDirectory(RPAConfiguration.getLastChosenFileDir());
        // Select certificate file
        File chosenFile = fileChooser.showOpenDialog(rootLayout.getScene().getWindow());
        // A null result means the dialog was cancelled; nothing is validated or remembered then.
        if (chosenFile != null) {
            // A false result leaves the path field unchanged; validation failures other than a
            // declined algorithm prompt throw instead of returning.
            if (validateCertificate(chosenFile)) {
                tfCertPath.setText(CommonFileTool.getCanonicalPath(chosenFile));
            }
            // The parent directory is remembered even when validation fails, so the next dialog
            // reopens in the same folder.
            RPAConfiguration.updateConfig("rpa.last.file.choose.path",
                    CommonFileTool.getCanonicalPath(chosenFile.getParentFile()));
        }
    }

    /**
     * This method is to check certificate which is going to be imported.
     */
    private boolean validateCertificate(File chosenFile) {
        // Size is checked first so an oversized file is never handed to the certificate parser.
        if (chosenFile.length() > MAX_CERT_FILE_LENGTH) {
            // Exceed max certificate file length
            throw new AgentRuntimeException("certificate.message.file.exceed.length");
        }
        // Validate certificate format
        CertificateInfo chosenCertificate;
        try {
            chosenCertificate = CertificateHelper.getCertifateInfo(chosenFile);
        } catch (IPACertificateInvalidException e) {
            // Failed to read certificate file
            throw new AgentRuntimeException("certificate.message.file.parse.error");
        }
        // Validate revoked status
        if (CRLUtils.isRevoked(chosenFile, UserPaths.CRL_DIR)) {
            // Certificate has been revoked
            throw new AgentRuntimeException("certificate.message.certFile.revoked");
        }
        // Validate date
        Date validUtilDate = chosenCertificate.getValidUntil();
        // Expiry is compared with the current time; a certificate whose end date equals now still
        // passes.
        if (validUtilDate.compareTo(new Date()) < 0) {
            // Certificate has been expired
            throw new AgentRuntimeException("certificate.message.expired");
        }
        // Validate algorithm
        if (!StringUtils.isEmpty(chosenCertificate.getErrorCode())) {
            // A non-empty error code is treated as an unsafe algorithm that the user may accept;
            // declining returns false without an error.
            boolean acceptUnsafeAlg =
                    GUIUtils.alertQuery(ResourceHelper.getString("certificate.query.algorithm.unsafe"));
            if (!acceptUnsafeAlg) {
                return false;
            }
        }
        // Check certificate exist or not
        if (checkCertExist(chosenCertificate)) {
            throw new AgentRuntimeException("certificate.message.exist");
        }
        // The parsed certificate is kept in a field because validateInput later passes it to the
        // detail page.
        certFile = chosenFile;
        certificate = chosenCertificate;
        return true;
    }

    /**
     * validate certificate alias
     */
    private boolean validateAlias() {
        // The rules below run in order: empty, more than 32 characters, pattern, then existing
        // alias.
        String alias = tfCertAlias.getText();
        if (StringUtils.isEmpty(alias)) {
            throw new AgentRuntimeException("certificate.message.alias.notEmpty");
        }
        if (alias.length() > 32) {
            throw new AgentRuntimeException("certificate.message.alias.exceedLength");
        }
        // The first character must be a CJK ideograph or a Latin letter; after that, underscores,
        // digits and hyphens are also allowed.
        String pattern = "^[\\u4E00-\\u9FA5a-zA-Z][\\u4E00-\\u9FA5_a-zA-Z0-9-]*$";
        boolean isMatch = Pattern.matches(pattern, alias);
        if (!isMatch) {
            throw new AgentRuntimeException("certificate.message.alias.pattern.notMatch");
        }
        try {
            if (!CertificateManager.isCertAliasExist(alias)) {
                return true;
            }
            // Certificate alias has been existed
            boolean isOverride = GUIUtils.alertQuery(ResourceHelper.getString("common.message.confirmation"),
                    ResourceHelper.getString("certificate.query.alias.exist.headText"),
                    ResourceHelper.getString("certificate.query.alias.exist.contentText"));
            // Confirming overwrites the existing alias on import; declining keeps the user on this
            // step.
            if (isOverride) {
                return true;
            } else {
                return false;
            }
        } catch (KeyStoreException e) {
            // A KeyStoreException blocks the step by returning false, without any alert to the
            // user.
            LOGGER.error("The keystore has not been initialized.");
            return false;
        }
    }

    @Override
    public boolean validateInput() {
        // An empty path means no file has passed validation yet.
        if (StringUtils.isEmpty(tfCertPath.getText())) {
            // The certificate file has not been chosen
            GUIUtils.alertInfo(ResourceHelper.getString("certificate.message.file.notChoose"));
            return false;
        }
        if (!validateAlias()) {
            return false;
        }
        // Update certificate info
        ControllerManager.getController(CertDetailController.class).showCertificateInfo(certificate);
        return true;
    }

    /**
     * Check certificate is existing or not.
     * <p>
     * 
     * @param certificate
     *            CertificateInfo which is going to import
     * @return true or false
     * 
     */
    private boolean checkCertExist(CertificateInfo certificate) {
        // Relies on CertManagementController being registered and having run showCertList, since
        // its list starts out null.
        CertManagementController certManagementController =
                ControllerManager.getController(CertManagementController.class);
        List<CertificateInfoDTO> importedCertList = certManagementController.getCertificateList();
        // Check certificate is existed or not, the rule to check certificate is:
        // The certificate's issuer name and serial are the same
        for (CertificateInfo importedCert : importedCertList) {
            // Issuer CN plus serial identifies a certificate across all three keystores listed on
            // the management tab; StringUtils.equals treats two nulls as equal.
            if (StringUtils.equals(importedCert.getIssuerCN(), certificate.getIssuerCN())
                    && StringUtils.equals(importedCert.getSerial(), certificate.getSerial())) {
                return true;
            }
        }
        return false;
    }
}
