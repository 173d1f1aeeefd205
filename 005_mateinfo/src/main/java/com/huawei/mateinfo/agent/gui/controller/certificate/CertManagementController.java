/*
 * Lists the certificates held in three agent keystores in a table and lets the user open the
 * import wizard, delete one entry, remove every entry, or accept an untrusted server certificate.
 * showCertList rebuilds certificateList on every refresh, wrapping each certificate in a DTO
 * tagged with a source label and the keystore path it came from, and gives the table its own copy.
 * Other controllers find this one through ControllerManager. CertChooseController reads
 * certificateList to detect duplicates, and CertImportFrameController calls showCertList after an
 * import. Each deletion goes to the keystore recorded on that row.
 */
package com.huawei.mateinfo.agent.gui.controller.certificate;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.control.ToolTipCell;
import com.huawei.mateinfo.agent.gui.controller.settings.TabController;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.CertificateInfoDTO;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public final class CertManagementController implements TabController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertManagementController.class);

    @FXML
    BorderPane rootLayout;

    @FXML
    TableView<CertificateInfoDTO> tableCertificate;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcAlias;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcIssuedTo;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcIssuedBy;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcValidityPeriod;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcSource;

    @FXML
    TableColumn<CertificateInfoDTO, String> tcOperate;

    /**
     * Null until initialize runs showCertList, so getCertificateList returns null before then.
     */
    private List<CertificateInfoDTO> certificateList = null;

    /**
     * Shared by the five text columns; each call creates a fresh ToolTipCell for one cell.
     */
    private Callback<TableColumn<CertificateInfoDTO, String>, TableCell<CertificateInfoDTO, String>> tooltipCallback =
            (TableColumn<CertificateInfoDTO, String> column) -> new ToolTipCell<>();

    private Callback<TableColumn<CertificateInfoDTO, String>, TableCell<CertificateInfoDTO, String>> operationCallback =
            (TableColumn<CertificateInfoDTO, String> column) -> new OperationCell();

    @Override
    @FXML
    public void initialize() {
        // Registration comes first so the import wizard and CertChooseController can look this
        // controller up.
        ControllerManager.addController(this);
        initCertTable();
        showCertList();
    }

    public List<CertificateInfoDTO> getCertificateList() {
        return certificateList;
    }

    @FXML
    public void showCertList() {
        // A new list is built on every refresh.
        certificateList = new ArrayList<>();
        List<CertificateInfo> sslCerts = CertificateManager.getCerts(UserPaths.AGENT_KEYSTORE_FILE);
        List<CertificateInfo> publicKeyCerts = CertificateManager.getCerts(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY);
        List<CertificateInfo> processesCerts = CertificateManager.getCerts(UserPaths.AGENT_KEYSTORE_PROCESSES);
        // Keystores are added in a fixed order, MC, configuration package, then processes, which
        // sets the initial row order.
        setCertSource(sslCerts, certificateList, ResourceHelper.getString("certificate.source.mc"),
                UserPaths.AGENT_KEYSTORE_FILE);
        setCertSource(publicKeyCerts, certificateList, ResourceHelper.getString("certificate.source.configPackage"),
                UserPaths.AGENT_KEYSTORE_PUBLIC_KEY);
        setCertSource(processesCerts, certificateList, ResourceHelper.getString("certificate.source.processes"),
                UserPaths.AGENT_KEYSTORE_PROCESSES);
        // The table gets a separate list, so sorting the table does not reorder certificateList.
        ObservableList<CertificateInfoDTO> data = FXCollections.observableArrayList();
        data.addAll(certificateList);
        tableCertificate.setItems(data);
    }

    private void initCertTable() {
        tcAlias.setCellValueFactory(new PropertyValueFactory<CertificateInfoDTO, String>("alias"));
        tcIssuedTo.setCellValueFactory(new PropertyValueFactory<CertificateInfoDTO, String>("ownerCN"));
        tcIssuedBy.setCellValueFactory(new PropertyValueFactory<CertificateInfoDTO, String>("issuerCN"));
        tcValidityPeriod.setCellValueFactory(new PropertyValueFactory<CertificateInfoDTO, String>("validPeriod"));
        tcSource.setCellValueFactory(new PropertyValueFactory<CertificateInfoDTO, String>("source"));
        tcAlias.setCellFactory(tooltipCallback);
        tcIssuedTo.setCellFactory(tooltipCallback);
        tcIssuedBy.setCellFactory(tooltipCallback);
        tcValidityPeriod.setCellFactory(tooltipCallback);
        tcSource.setCellFactory(tooltipCallback);
        tcOperate.setCellFactory(operationCallback);
        // The fractions add up to 1.0, so the columns fill the table: an 800-pixel table gives 80
        // for alias and source and 160 for each of the other four.
        tcAlias.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.1));
        tcIssuedTo.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.2));
        tcIssuedBy.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.2));
        tcValidityPeriod.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.2));
        tcSource.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.1));
        tcOperate.prefWidthProperty().bind(tableCertificate.widthProperty().multiply(0.2));
    }

    @FXML
    protected void handleImportCert() {
        // The count covers rows from all three keystores, not only the keystore that imports go
        // into; with 10 or more rows the wizard does not open.
        if (certificateList.size() >= 10) {
            GUIUtils.alertInfo(ResourceHelper.getString("certificate.message.number.exceed"));
            return;
        }
        showCertImportGuide();
    }

    @FXML
    protected void handleRemoveAll() {
        boolean isConfirm = GUIUtils.alertQuery(
                ResourceHelper.getString("certificate.query.removeAll.orchestrator.certificate"));
        if (isConfirm) {
            // All three keystores are cleared but only one audit entry is written, and the table
            // is refreshed after the success alert is dismissed.
            CertificateManager.clearKeystore(UserPaths.AGENT_KEYSTORE_FILE);
            CertificateManager.clearKeystore(UserPaths.AGENT_KEYSTORE_PROCESSES);
            CertificateManager.clearKeystore(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY);
            AuditLogService.log("Remove", "All Certificate", "", "Success");
            GUIUtils.alertSuccess(ResourceHelper.getString("certificate.message.removeAll.success"));
            showCertList();
        }
    }

    /**
     * BeanUtils.copyProperties copies each property whose name matches in both classes. Rows are
     * appended in sourceList order after whatever targetList already holds, which is why the order
     * of the three calls in showCertList fixes the row order.
     */
    private void setCertSource(List<CertificateInfo> sourceList, List<CertificateInfoDTO> targetList, String source,
            String keystorePath) {
        for (CertificateInfo certificateInfo : sourceList) {
            CertificateInfoDTO targetCert = new CertificateInfoDTO();
            BeanUtils.copyProperties(certificateInfo, targetCert);
            targetCert.setSource(source);
            targetCert.setKeystorePath(keystorePath);
            targetList.add(targetCert);
        }
    }

    private void showCertImportGuide() {
        // The stage is owned by this tab's window and is application-modal, so other windows take
        // no input while it is open. show returns at once; the list is refreshed by the import
        // frame's finish handler, not here.
        Stage importCertStage = GUIUtils.getNewStage("certificate/certImportFrame",
                ResourceHelper.getString("certificate.text.import.title"), 600.0, 440.0);
        importCertStage.initOwner(rootLayout.getScene().getWindow());
        importCertStage.initModality(Modality.APPLICATION_MODAL);
        importCertStage.show();
    }

    /**
     * Turns the server certificate into a CertificateInfo, throwing AgentRuntimeException if it
     * cannot be parsed, and shows it on a detail page whose new controller fills the fields in
     * initialize. It returns true only after the user confirms and the certificate is imported and
     * audited. If the user declines, it returns false and nothing is stored.
     */
    public static boolean trustSSLCert(X509Certificate x509Certificate) {
        CertificateInfo certificateInfo;
        try {
            certificateInfo = CertificateHelper.getCertifateInfo(x509Certificate);
        } catch (IPACertificateInvalidException e) {
            // Failed to get MC certificates
            throw new AgentRuntimeException("certificate.message.getCerts.failed");
        }
        boolean confirmResult =
                GUIUtils.alertNode(ResourceHelper.getString("certificate.text.detail.title"),
                        ResourceHelper.getString("certificate.message.ssl.untrusted"),
                        "certificate/certDetail", new CertDetailController(certificateInfo));
        if (confirmResult) {
            // The alias is "MC_" plus a random UUID, 3 + 36 = 39 characters, which is longer than
            // the 32-character limit on aliases typed in the import wizard, so the two kinds of
            // alias cannot be equal.
            CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_FILE, x509Certificate, "MC_" + UUID.randomUUID());
            AuditLogService.log("Accept server certificate", "Owner CN: " + certificateInfo.getOwnerCN(), "",
                    "Success");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts a delete button in every non-empty row of the operation column.
     */
    class OperationCell extends TableCell<CertificateInfoDTO, String> {
        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            setAlignment(Pos.CENTER);
            // Cells are reused while the table scrolls, so an empty cell must drop its graphic or
            // a stale button would stay past the last row.
            if (empty) {
                setGraphic(null);
            } else {
                setGraphic(getDeleteButton());
            }
        }

        private Button getDeleteButton() {
            // Each updateItem call on a non-empty cell builds a new icon and button.
            ImageView imgvDelete = new ImageView("/img/icon_delete_red.png");
            imgvDelete.setPreserveRatio(true);
            imgvDelete.setFitWidth(15.0);
            Button btnDelete = new Button("", imgvDelete);
            // Taking off the default "button" style class lets the "operationBtn" style apply
            // without the standard button look.
            btnDelete.getStyleClass().remove("button");
            btnDelete.getStyleClass().add("operationBtn");
            btnDelete.setOnMouseClicked((MouseEvent event) -> {
                // The row index maps into the table's own items, which follow any sorting applied
                // to the table.
                CertificateInfoDTO certificateInfo = getTableView().getItems().get(getIndex());
                // The confirmation text includes the row's alias; declining deletes nothing.
                boolean isConfirm = GUIUtils
                        .alertQuery(ResourceHelper.getString("certificate.query.delete", certificateInfo.getAlias()));
                if (isConfirm) {
                    // Deletes by alias from the keystore the row was loaded from, then rebuilds
                    // the whole list so the table and certificateList match the keystores again.
                    CertificateManager.delete(certificateInfo.getKeystorePath(), certificateInfo.getAlias());
                    showCertList();
                }
            });
            return btnDelete;
        }
    }
}
