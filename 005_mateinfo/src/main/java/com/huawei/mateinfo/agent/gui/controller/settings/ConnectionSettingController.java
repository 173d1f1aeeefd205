/*
 * Runs the connection settings tab: it loads stored connection, tenant and login data from
 * RPAConfiguration into the FXML widgets, and writes edits back through ConnectionSettingService,
 * ConfigSettingService and PackageImportService. initialize runs again after a settings save, an
 * import and a user-login check, so the widgets show what is actually stored; it also locks the
 * editable controls while the connection is online. The lite edition hides the tenant, access,
 * user and login-type sections. In other editions the login-type radio buttons switch between the
 * machine access-key section and the user account section, and they persist the choice. Connection
 * checks run on one background thread and return to the FX thread to change buttons. Saves and
 * imports record their outcome in the audit log.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.dto.ManagementCenterAddress;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.exception.LoginRepeatException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.ForceLoginConfirm;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertDetailController;
import com.huawei.mateinfo.agent.gui.service.procedure.RemoteProcedureManageService;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.settings.AccessInfoValidator;
import com.huawei.mateinfo.agent.service.settings.ConfigSettingService;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.service.settings.PackageImportService;
import com.huawei.mateinfo.agent.service.settings.UserInfoValidator;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.ipa.common.agent.OrchestratorEdition;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.io.File;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionSettingController implements TabController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionSettingController.class);

    @FXML
    VBox rootLayout;

    @FXML
    Text txtTenantId;

    @FXML
    Text txtTenantName;

    @FXML
    TextField txtOchestratorAddress;

    @FXML
    PasswordField tfAccessID;

    @FXML
    PasswordField tfSecretKey;

    @FXML
    TextField agentId;

    @FXML
    Button btnCheckConnection;

    @FXML
    GridPane tenantInfo;

    @FXML
    VBox accessInfo;

    @FXML
    Label labelId;

    @FXML
    Button btnSaveConfig;

    @FXML
    Button btnImportConfig;

    @FXML
    Button btnSaveAccessInfo;

    @FXML
    HBox hboxOnlineTip;

    @FXML
    GridPane gpLoginType;

    @FXML
    TextField tfUserAccount;

    @FXML
    PasswordField tfUserPass;

    @FXML
    VBox userInfo;

    @FXML
    RadioButton rbIsMachine;

    @FXML
    RadioButton rbIsUser;

    @FXML
    Text txtUserTenantName;

    @FXML
    Button btnCheckUserConnection;

    @FXML
    Button btnSaveUserInfo;

    /**
     * One group holds both login radio buttons, so selecting one deselects the other. Each
     * button's user data holds the LoginType integer that loginTypeListener reads back.
     */
    private ToggleGroup loginTypeGroup = new ToggleGroup();

    private ConnectionSettingService connectionSettingService = ConnectionSettingService.getInstance();
    /**
     * A single worker thread queues checks so they run one at a time instead of overlapping.
     * Uncaught exceptions go to ExceptionHandler together with handleExceptionConnect, which
     * queues a fresh check for the stored login type.
     */
    private ExecutorService connectionChecker =
            AgentThreadTool.newSingleThreadPool("Connection-Checker", (thread, uncaughtException) ->
                ExceptionHandler.handleException(thread,
                        uncaughtException,
                        this::handleExceptionConnect));

    private ConfigSettingService configSettingService = ConfigSettingService.getInstance();

    private PackageImportService packageImportService = PackageImportService.getInstance();

    @Override
    @FXML
    public void initialize() {
        // This runs on every initialize, including the reruns from saveSettings and reloadPages,
        // so the manager receives this instance each time.
        ControllerManager.addController(this);
        // The resource key embeds the agent type, so each agent type gets its own label text for
        // the ID field.
        labelId.setText(
                ResourceHelper.getString("general.label." + RPAConfiguration.getAgentType() + ".id"));
        txtTenantId.setText(RPAConfiguration.getString("tenantId"));
        txtTenantName.setText(RPAConfiguration.getString("tenantName"));
        txtOchestratorAddress.setText(connectionSettingService.getMCAddress());
        agentId.setText(RPAConfiguration.getString("rpa.agentId"));
        // The lite edition hides all four credential and tenant sections and never wires the
        // login-type events. Every other edition shows them and then lets loginTypeListener hide
        // whichever credential section does not match.
        if (RPAConfiguration.getAgentEdition()
                .equals(OrchestratorEdition.LITE.getKey())) {
            GUIUtils.hideNode(tenantInfo);
            GUIUtils.hideNode(accessInfo);
            GUIUtils.hideNode(userInfo);
            GUIUtils.hideNode(gpLoginType);
        } else {
            GUIUtils.showNode(tenantInfo);
            GUIUtils.showNode(accessInfo);
            GUIUtils.showNode(userInfo);
            GUIUtils.showNode(gpLoginType);
            initEvent();
            initUserInfo();
            loginTypeListener();
        }
        // Online state disables every editable field and button and shows the online tip. Offline
        // state enables them and hides the tip.
        if (ClientStatusManager.getInstance()
                .isConnOnline()) {
            setWidgetDisable(true);
        } else {
            setWidgetDisable(false);
        }
    }

    private void initUserInfo() {
        initLoginTypeRadioButton();
        // Text already typed in the account field is kept, so a reinitialize after a check does
        // not overwrite it. Only a blank field is filled from the stored account.
        if (StringUtils.isBlank(tfUserAccount.getText())) {
            tfUserAccount.setText(RPAConfiguration.getString("rpa.user.account"));
        }
        txtUserTenantName.setText(RPAConfiguration.getString("user.tenantName"));
    }

    private void initLoginTypeRadioButton() {
        rbIsMachine.setToggleGroup(loginTypeGroup);
        rbIsMachine.setUserData(LoginType.MACHINE_LOGIN.getType());
        rbIsUser.setToggleGroup(loginTypeGroup);
        rbIsUser.setUserData(LoginType.USER_LOGIN.getType());
        // The selection happens after initEvent has attached its listener, so it may already
        // trigger loginTypeListener. initialize still calls loginTypeListener afterwards, which
        // covers a reinitialize where the selection does not change and no event fires.
        loginTypeGroup.selectToggle(RPAConfiguration.isMachineLogin() ? rbIsMachine
                : rbIsUser);
    }

    private void initEvent() {
        // An InvalidationListener fires only when the property becomes invalid. loginTypeListener
        // reads getSelectedToggle, which revalidates the property, so the next change fires again.
        loginTypeGroup.selectedToggleProperty()
                .addListener((InvalidationListener) observable -> loginTypeListener());
    }

    /**
     * It reads the LoginType integer from the selected button, shows the matching credential
     * section and persists the type. With no selection it does nothing. A type that matches
     * neither machine nor user login leaves visibility unchanged but is still saved.
     */
    private void loginTypeListener() {
        if (Objects.isNull(loginTypeGroup.getSelectedToggle())) {
            return;
        }
        Integer loginType = (Integer) loginTypeGroup.getSelectedToggle()
                .getUserData();
        if (RPAConfiguration.isMachineLogin(loginType)) {
            GUIUtils.showNode(accessInfo);
            GUIUtils.hideNode(userInfo);
        } else if (RPAConfiguration.isUserLogin(loginType)) {
            GUIUtils.hideNode(accessInfo);
            GUIUtils.showNode(userInfo);
        }
        connectionSettingService.saveLoginType(loginType);
    }

    @FXML
    protected void handleSave(ActionEvent event) {
        String accessID = tfAccessID.getText();
        String secretKey = tfSecretKey.getText();
        if (AccessInfoValidator.validateConnInfo(accessID, secretKey)) {
            // A tenant mismatch is only a warning: the user can confirm and save anyway, or
            // decline, and then nothing is saved or logged.
            if (!StringUtils.startsWith(accessID, RPAConfiguration.getString("tenantId"))) {
                boolean isConfirm = GUIUtils
                        .alertQuery(ResourceHelper.getString("connection.query.accessID.unmatch"));
                if (!isConfirm) {
                    return;
                }
            }
            connectionSettingService.saveAccessInfo(accessID, secretKey);

            GUIUtils.alertSuccess(ResourceHelper.getString("config.save.success"));
            // the input must be cleared after success save.
            tfAccessID.clear();
            tfSecretKey.clear();
            // Audit entries record only the field names, never the entered values.
            AuditLogService.log("Save", "access ID, secret key", "", "success");

        } else {
            AuditLogService.log("Save", "access ID, secret key", "Input is invalid", "failed");
        }
    }

    @FXML
    protected void handleUserSave(ActionEvent event) {
        String userAccount = tfUserAccount.getText();
        String userPass = tfUserPass.getText();
        if (UserInfoValidator.validateConnInfo(userAccount, userPass)) {
            connectionSettingService.saveUserInfo(userAccount, userPass);
            // New user credentials reset the stored user tenant to empty strings, and the
            // displayed tenant name is blanked to match. The account field keeps its text, and
            // only the password field is cleared.
            connectionSettingService.saveUserTenant("", "");
            GUIUtils.alertSuccess(ResourceHelper.getString("config.save.success"));
            // the input must be cleared after success save.
            tfUserPass.clear();
            txtUserTenantName.setText("");
            AuditLogService.log("Save", "user account, user password", "", "success");

        } else {
            AuditLogService.log("Save", "user account, user password", "Input is invalid", "failed");
        }
    }

    @FXML
    protected void saveSettings(ActionEvent event) {
        ManagementCenterAddress mcAddress = connectionSettingService
                .parseAddress(txtOchestratorAddress.getText());
        // A changed management center address needs confirmation. Declining puts the stored
        // address back into the field and saves nothing. Accepting clears stored login info before
        // the new address and agent ID are saved.
        if (connectionSettingService.checkMCAddressChanged(mcAddress)) {
            if (!confirmEditAddress()) {
                txtOchestratorAddress.setText(connectionSettingService.getMCAddress());
                return;
            } else {
                connectionSettingService.clearLoginInfo();
            }
        }

        connectionSettingService.saveConnectionSettings(mcAddress, agentId.getText());

        GUIUtils.alertSuccess(ResourceHelper.getString("config.save.success"));
        AuditLogService.log("Save", "Config", "", "success");
        // Re-running initialize reloads every field from the stored configuration.
        initialize();
    }

    @FXML
    protected void importConfig(ActionEvent event) {
        File configZipFile = getChosenConfigZipFile();
        if (configZipFile == null) {
            return;
        }
        // The parent directory of the chosen file is remembered, so the next chooser opens there
        // through getLastChosenFileDir.
        RPAConfiguration.updateConfig("rpa.last.file.choose.path",
                CommonFileTool.getCanonicalPath(configZipFile.getParentFile()));

        // The import is handed to PackageImportService with two callbacks:
        // confirmTargetCertificate lets the user accept the package's certificate, and
        // handleConfigPackage applies the package contents.
        packageImportService.importZipAsset(configZipFile, this::handleConfigPackage, this::confirmTargetCertificate);
    }

    private File getChosenConfigZipFile() {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter =
                new FileChooser.ExtensionFilter(ResourceHelper.getString("connection.message.browse.desc"), "*.zip");
        fileChooser.getExtensionFilters()
                .add(extFilter);
        fileChooser.setTitle(ResourceHelper.getString("connection.message.text.browse.title"));
        fileChooser.setInitialDirectory(RPAConfiguration.getLastChosenFileDir());
        // The dialog returns null when cancelled, and importConfig treats that as nothing to do.
        return fileChooser.showOpenDialog(rootLayout.getScene()
                .getWindow());
    }

    /**
     * The package is applied in steps: read the properties, confirm any address change, confirm
     * any tenant mismatch, then save. Stopping at either prompt saves nothing from the package.
     * Login info cleared by an accepted address change stays cleared, though.
     */
    private void handleConfigPackage(File configPackage) {
        try {
            Properties configProperties = configSettingService.readConfigs(configPackage);
            ManagementCenterAddress mcAddress = new ManagementCenterAddress(
                    String.valueOf(configProperties.get("rpa.management.ip")),
                    String.valueOf(configProperties.get("rpa.management.port")));
            if (connectionSettingService.checkMCAddressChanged(mcAddress)) {
                if (!confirmImportNewAddress()) {
                    return;
                } else {
                    connectionSettingService.clearLoginInfo();
                }
            }

            if (!checkTenantIdMatched(configProperties.getProperty("tenantId"))) {
                return;
            }

            // The agent ID is captured before saving so that a package which changes it can be
            // detected. Only in that case are remote procedures and their files cleared.
            String oldExecutorId = RPAConfiguration.getAgentId();
            configSettingService.saveConfigs(configProperties, configPackage);
            connectionSettingService.saveClient("", "");
            if (!RPAConfiguration.getAgentId()
                    .equals(oldExecutorId)) {
                RemoteProcedureManageService.getInstance()
                        .clearRemoteProcedureAndFile();
            }
            GUIUtils.alertSuccess(ResourceHelper.getString("config.import.success"));
            reloadPages();
            AuditLogService.log("Import", "Config", "", "success");
        } catch (AgentRuntimeException e) {
            AuditLogService.log("Import", "Config", "", "failed");
            throw e;
        } catch (Exception e) {
            LOGGER.error("Error occur when handle the config package", e);
            AuditLogService.log("Import", "Config", "", "failed");
            throw new AgentRuntimeException("config.import.fail");
        }
    }

    /**
     * User login skips the check. Under machine login, a stored access ID that does not start with
     * the package's tenant ID triggers a prompt: continuing wipes the stored machine username and
     * password, and refusing aborts the import. An empty stored access ID always passes.
     */
    private boolean checkTenantIdMatched(String configTenantId) {
        if (RPAConfiguration.isUserLogin()) {
            return true;
        }
        String accessId = RPAConfiguration.getDecryptString("rpa.management.machine.username");
        if (!StringUtils.isEmpty(accessId) && !StringUtils.startsWith(accessId, configTenantId)) {
            boolean isContinue = GUIUtils.alertQuery(ResourceHelper.getString("common.message.confirmation"),
                    ResourceHelper.getString("config.query.clear.accessInfo.content"),
                    ResourceHelper.getString("config.query.clear.accessInfo.warning"));
            if (isContinue) {
                RPAConfiguration.updateConfig("rpa.management.machine.username", "");
                RPAConfiguration.updateConfig("rpa.management.machine.password", "");
            }
            return isContinue;
        }
        return true;
    }

    private boolean confirmEditAddress() {
        return GUIUtils.alertQuery(ResourceHelper.getString("common.message.confirmation"),
                ResourceHelper.getString("connection.confirm.addressEdit.clear.loginInfo.title"),
                ResourceHelper.getString("connection.confirm.addressEdit.clear.loginInfo.content"));
    }

    private boolean confirmImportNewAddress() {
        return GUIUtils.alertQuery(ResourceHelper.getString("common.message.confirmation"),
                ResourceHelper.getString("connection.confirm.addressImport.clear.loginInfo.title"),
                ResourceHelper.getString("connection.confirm.addressImport.clear.loginInfo.content"));
    }

    /**
     * The certificate details appear in a dialog, and the user's answer is returned to
     * PackageImportService. A refusal is audited as a failed import.
     */
    private boolean confirmTargetCertificate(CertificateInfo certificateInfo) {
        boolean confirmResult = GUIUtils.alertNode(ResourceHelper.getString("certificate.text.detail.title"),
                ResourceHelper.getString("config.sign.confirm"),
                "certificate/certDetail",
                new CertDetailController(certificateInfo));
        if (!confirmResult) {
            AuditLogService.log("Import", "Config", "Certificate not confirmed", "fail");
            return false;
        }
        AuditLogService.log("Trust config certificate", "", "", "success");
        return true;
    }

    /**
     * The check chosen matches the stored login type. Both paths write that type back and queue a
     * new check on connectionChecker.
     */
    private void handleExceptionConnect() {
        if (RPAConfiguration.isUserLogin()) {
            handleUserConnect();
        } else {
            handleConnect();
        }
    }

    @FXML
    protected void handleConnect() {
        // Machine login is stored first because checkConnection decides from the stored login type
        // which credentials to send.
        connectionSettingService.saveLoginType(LoginType.MACHINE_LOGIN.getType());
        connectionChecker.execute(() -> checkConnection());
    }

    /**
     * This runs on the connection-checker thread, not the FX thread, which alone changes the
     * buttons. Both check buttons are locked until the check ends, even when it fails.
     */
    private void checkConnection() {
        GUIUtils.runOnUiThread(() -> {
            btnCheckConnection.setDisable(true);
            btnCheckUserConnection.setDisable(true);
        });
        try {
            if (RPAConfiguration.isUserLogin()) {
                String userAccount = tfUserAccount.getText();
                String userPass = tfUserPass.getText();
                // If the account matches the stored account and no password is entered, use the stored password
                if (StringUtils.isNotBlank(userAccount) && StringUtils.isBlank(userPass) && StringUtils.equals(
                        userAccount,
                        RPAConfiguration.getString("rpa.user.account"))) {
                    userPass = RPAConfiguration.getDecryptString("rpa.user.password");
                }
                // If account and password are both empty, use the stored values
                else if (StringUtils.isBlank(userAccount) && StringUtils.isBlank(userPass)) {
                    userAccount = RPAConfiguration.getString("rpa.user.account");
                    userPass = RPAConfiguration.getDecryptString("rpa.user.password");
                }
                // A blank account with a typed password matches neither branch, so it is checked
                // exactly as entered.
                handleConnectExecute(userAccount, userPass);

            } else {
                // Machine login always sends the typed access ID and secret key, with no fallback
                // to stored values.
                handleConnectExecute(tfAccessID.getText(), tfSecretKey.getText());
            }
        } finally {
            GUIUtils.runOnUiThread(() -> {
                btnCheckConnection.setDisable(false);
                btnCheckUserConnection.setDisable(false);
            });
        }
    }

    /**
     * The service checks the credentials. They are stored only when both are non-empty, so a check
     * with a blank field never overwrites stored credentials. Whether they are stored as user or
     * machine credentials follows the stored login type.
     */
    private void handleConnectExecute(String accessId, String secretKey) {
        try {
            connectionSettingService.checkConnection(accessId, secretKey, true);
            GUIUtils.alertSuccess(ResourceHelper.getString("connection.message.success"));
            AuditLogService.log("Check connection", "connect to orchestrator", "", "success");
            if (StringUtils.isNotEmpty(accessId) && StringUtils.isNotEmpty(secretKey)) {
                if (RPAConfiguration.isUserLogin()) {
                    connectionSettingService.saveUserInfo(accessId, secretKey);
                } else {
                    connectionSettingService.saveAccessInfo(accessId, secretKey);
                }
            }
        } catch (LoginRepeatException e) {
            // A repeat-login exception asks whether to force login. The callback retries this
            // method with the same credentials, so another repeat-login answer prompts again.
            ForceLoginConfirm.confirmForceLogin(() -> handleConnectExecute(accessId, secretKey),
                    ResourceHelper.getString(e.getMessageI18nKey()));
        }
    }

    @FXML
    protected void handleUserConnect() {
        connectionSettingService.saveLoginType(LoginType.USER_LOGIN.getType());
        connectionChecker.execute(() -> {
            try {
                checkConnection();
            } finally {
                GUIUtils.runOnUiThread(this::reloadPages);
            }
        });
    }

    /**
     * This tab is reinitialized from stored configuration first, then GUIUtils refreshes the
     * SettingFrameController page.
     */
    private void reloadPages() {
        initialize();
        GUIUtils.refreshPage(SettingFrameController.class);
    }

    /**
     * hboxOnlineTip works in reverse to the other controls: disabling the form shows the tip and
     * includes it in layout, while enabling the form hides it and removes it from layout.
     */
    private void setWidgetDisable(boolean isDisable) {
        tfAccessID.setDisable(isDisable);
        tfSecretKey.setDisable(isDisable);
        txtOchestratorAddress.setDisable(isDisable);
        agentId.setDisable(isDisable);
        btnSaveConfig.setDisable(isDisable);
        btnImportConfig.setDisable(isDisable);
        btnSaveAccessInfo.setDisable(isDisable);
        btnCheckConnection.setDisable(isDisable);
        hboxOnlineTip.setManaged(isDisable);
        hboxOnlineTip.setVisible(isDisable);
        rbIsMachine.setDisable(isDisable);
        rbIsUser.setDisable(isDisable);
        tfUserAccount.setDisable(isDisable);
        tfUserPass.setDisable(isDisable);
        btnCheckUserConnection.setDisable(isDisable);
        btnSaveUserInfo.setDisable(isDisable);
    }
}
