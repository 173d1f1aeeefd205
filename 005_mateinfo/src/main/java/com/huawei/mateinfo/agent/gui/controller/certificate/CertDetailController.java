/*
 * Displays one CertificateInfo's owner, issuer, validity and fingerprint fields in the Text nodes
 * of the certificate detail page. The certificate comes either through the constructor, and is
 * shown when initialize runs, or later through showCertificateInfo, which CertChooseController
 * calls once its input passes. validateInput always passes because the page only displays data.
 */
package com.huawei.mateinfo.agent.gui.controller.certificate;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.StepController;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.text.SimpleDateFormat;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

/**
 * Certificate detail controller is subordinate controller of CertImportFrameController
 */
public class CertDetailController implements StepController {

    @FXML
    private Text txtOwnerCN;

    @FXML
    private Text txtIssuerCN;

    @FXML
    private Text txtIssuerOU;

    @FXML
    private Text txtIssuerO;

    @FXML
    private Text txtIssuerL;

    @FXML
    private Text txtIssuerC;

    @FXML
    private Text txtIssuerST;

    @FXML
    private Text txtValidFrom;

    @FXML
    private Text txtValidUtil;

    @FXML
    private Text txtFingerprint;

    /**
     * Read only by initialize; showCertificateInfo fills the fields without updating it.
     */
    private CertificateInfo certificate;

    /**
     * Initialize
     * @param certificate
     *         The CertificateInfo
     */
    public CertDetailController(CertificateInfo certificate) {
        this.certificate = certificate;

    }

    /**
     * Initialize
     */
    @FXML
    protected void initialize() {
        ControllerManager.addController(this);
        // The import frame builds this controller with null, so its fields stay blank until
        // CertChooseController passes a certificate.
        if (certificate != null) {
            showCertificateInfo(certificate);
        }
    }

    /**
     * Show the specified certificate info.
     * 
     * @param certificate
     *            The certificate that requires to be shown.
     */
    public void showCertificateInfo(CertificateInfo certificate) {
        // A null certificate leaves whatever text is already shown unchanged.
        if (certificate != null) {
            // A new formatter per call avoids sharing one SimpleDateFormat, which is not
            // thread-safe; both dates come out zero-padded year/month/day.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
            txtOwnerCN.setText(certificate.getOwnerCN());
            txtIssuerCN.setText(certificate.getIssuerCN());
            txtIssuerOU.setText(certificate.getIssuerOU());
            txtIssuerO.setText(certificate.getIssuerO());
            txtIssuerL.setText(certificate.getIssuerL());
            txtIssuerC.setText(certificate.getIssuerC());
            txtIssuerST.setText(certificate.getIssuerST());
            txtValidFrom.setText(dateformat.format(certificate.getValidFrom()));
            txtValidUtil.setText(dateformat.format(certificate.getValidUntil()));
            txtFingerprint.setText(certificate.getFingerprints());
        }
    }

    @Override
    public boolean validateInput() {
        return true;
    }

}
