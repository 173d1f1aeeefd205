/*
 * Edits the agent's proxy settings. The host, port, account and password fields are enabled only
 * while the enable box is ticked, and the whole form is locked while ClientStatusManager reports
 * the connection online. Saving either just turns the proxy flag off, or validates all four values
 * and stores them through ConnectionSettingService. Stored values are read back from
 * RPAConfiguration; the password is never shown again.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.utils.CommonValidator;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.apache.commons.lang3.StringUtils;

public class ProxySettingController implements TabController {
    @FXML
    TextField tfProxyHost;
    @FXML
    TextField tfProxyPort;
    @FXML
    TextField tfProxyAccount;
    @FXML
    TextField tfProxyPassword;
    @FXML
    CheckBox cbIsEnabled;
    @FXML
    HBox hboxOnlineTip;
    @FXML
    Button btnSave;

    private ConnectionSettingService connectionSettingService = ConnectionSettingService.getInstance();

    @Override
    @FXML
    public void initialize() {
        ControllerManager.addController(this);
        initWidget();
        showProxyInfo();
    }

    private void initWidget() {
        // The checkbox and the text fields start in the stored enabled state. The listener is
        // added only after this, so these initial calls do not fire it.
        if (RPAConfiguration.isProxyEnabled()) {
            cbIsEnabled.setSelected(true);
            resetTextFieldDisability(false);
        } else {
            cbIsEnabled.setSelected(false);
            resetTextFieldDisability(true);
        }
        // When online, the whole form is locked and a tip is shown. The online state is checked
        // only when the tab initializes.
        if (ClientStatusManager.getInstance().isConnOnline()) {
            setWidgetDisable(true);
        } else {
            setWidgetDisable(false);
        }
        cbIsEnabled.selectedProperty().addListener(
                (observable, oldValue, isSelected) -> resetTextFieldDisability(!isSelected));
    }

    private void resetTextFieldDisability(boolean isDisabled) {
        tfProxyHost.setDisable(isDisabled);
        tfProxyPort.setDisable(isDisabled);
        tfProxyAccount.setDisable(isDisabled);
        tfProxyPassword.setDisable(isDisabled);
    }

    /**
     * Unlocking re-enables the fields only if the box is ticked; with an unticked box they stay
     * disabled from before.
     */
    private void setWidgetDisable(boolean isDisabled) {
        cbIsEnabled.setDisable(isDisabled);
        if (isDisabled) {
            resetTextFieldDisability(true);
        } else if (cbIsEnabled.isSelected()) {
            resetTextFieldDisability(false);
        }
        hboxOnlineTip.setVisible(isDisabled);
        hboxOnlineTip.setManaged(isDisabled);
        btnSave.setDisable(isDisabled);
    }

    @FXML
    protected void handleSave() {
        // Disabling only sets the flag to false; the stored host, port and account are kept for
        // later re-enabling.
        if (!cbIsEnabled.isSelected()) {
            RPAConfiguration.updateConfig("rpa.proxy.enabled", false);
            AuditLogService.log("Disable proxy", "Proxy Settings", "", "Success");
            GUIUtils.alertSuccess(ResourceHelper.getString("config.save.success"));
            return;
        }
        String host = tfProxyHost.getText();
        String port = tfProxyPort.getText();
        String username = tfProxyAccount.getText();
        String password = tfProxyPassword.getText();
        // validateInput either returns true or throws, so an invalid value stops the save with an
        // AgentRuntimeException whose message is an i18n key.
        if (validateInput(host, port, username, password)) {
            connectionSettingService.saveProxyInfo(host, port, username, password, true);
            AuditLogService.log("Enable proxy", "Proxy Settings", "", "Success");
            GUIUtils.alertSuccess(ResourceHelper.getString("config.save.success"));
            showProxyInfo();
        }
    }

    private boolean validateInput(String host, String port, String username, String password) {
        if (!CommonValidator.validateHost(host)) {
            throw new AgentRuntimeException("validate.host.invalid");
        }
        if (!CommonValidator.validatePort(port)) {
            throw new AgentRuntimeException("validate.port.invalid");
        }
        if (!CommonValidator.validateUsername(username)) {
            throw new AgentRuntimeException("proxy.message.username.exceedLength");
        }
        // The password must be 1 to 128 characters; a 129-character or empty password is rejected.
        if (StringUtils.isEmpty(password) || password.length() > 128) {
            throw new AgentRuntimeException("proxy.message.password.exceedLength");
        }
        return true;
    }

    /**
     * Reloads the fields from configuration after a save. The password field is always cleared
     * rather than filled from stored data.
     */
    private void showProxyInfo() {
        tfProxyHost.setText(RPAConfiguration.getString("rpa.proxy.host"));
        tfProxyPort.setText(RPAConfiguration.getString("rpa.proxy.port"));
        tfProxyAccount.setText(RPAConfiguration.getString("rpa.proxy.username"));
        tfProxyPassword.setText("");
    }
}
