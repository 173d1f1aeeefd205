/*
 * Drives the general settings tab. It shows agent identity, the paths, the language, the ESN and
 * license state, and the install state of the browser plugin and VC, and it writes user changes
 * back to RPAConfiguration. `initialize` fills the widgets from configuration and registers the
 * listeners. Slow or blocking work (installs, license lookup) runs on one single-thread executor,
 * so those tasks run one at a time in the order they are submitted. Results reach the widgets
 * through `Platform.runLater`. Importing a license re-runs the same refresh used at startup, so
 * the ESN and license display stays in sync after a change.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.agent.gui.service.LicenseImportService;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.robot.PluginService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.ipa.common.agent.LicenseType;
import com.huawei.mateinfo.ipa.common.agent.utils.AgentDateFormatter;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for general setting tab GUI.
 */
public class GeneralSettingController implements TabController {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralSettingController.class);

    /**
     * Obtained from ClientBeanFactory when the controller is constructed; used to import license
     * files and to judge whether an expiry time is close enough to show in red.
     */
    private LicenseImportService licenseImportService = ClientBeanFactory.getBean(LicenseImportService.class);
    /**
     * Read once when the class loads; later configuration changes do not affect the page opened by
     * the license-apply button.
     */
    private static final String LICENSE_APPLY_ADDRESS = RPAConfiguration.getLicenseApplyAddress();

    @FXML
    Label labelAgentName;
    @FXML
    Label labelId;

    @FXML
    TextField tfProcedurePath;
    @FXML
    TextField recordFileSavePath;

    @FXML
    Text txtAgentName;
    @FXML
    Text txtAgentId;
    @FXML
    Text txtAgentVersion;
    @FXML
    BorderPane rootLayout;
    @FXML
    ChoiceBox<String> choiceBoxLanguage;

    @FXML
    Label labelScanPath;
    @FXML
    Label labelRecordFilePath;
    @FXML
    Button btnScanPathBrowse;
    @FXML
    Button btnRecordFilePathBrowse;

    @FXML
    Text textLicenseStatus;
    @FXML
    Text textLicenseExpiredTime;
    @FXML
    Label labelLicense;
    @FXML
    Label labelESN;
    @FXML
    Button btnLicenseBrowse;
    @FXML
    Text textESN;
    @FXML
    Button btnCopyESN;

    @FXML
    Label labelChromePlugin;
    @FXML
    Text pluginInstallStatus;
    @FXML
    Button btnInstallPlugin;

    @FXML
    Label labelVC;
    @FXML
    Text vcInstallStatus;
    @FXML
    Button btnInstallVC;

    @FXML
    Button btnApplyLicense;
    @FXML
    ImageView imgvLicenseHelp;

    /**
     * Longest agent name shown unabridged; longer names are cut to this many characters plus "..."
     * in showAgentName.
     */
    private static final int NAME_MAX_LENGTH = 28;

    /**
     * Guards initEvent so the handlers and the language listener are attached only once, even if
     * initEvent is called again.
     */
    private boolean eventRegistered = false;
    /**
     * Single worker thread shared by the install tasks and the license refresh. Exceptions
     * escaping a task go to ExceptionHandler::handleException, which is given to the pool as its
     * handler.
     */
    private ExecutorService executorService = AgentThreadTool.newSingleThreadPool(
            "General-Setting", ExceptionHandler::handleException);

    @Override
    @FXML
    public void initialize() {
        ControllerManager.addController(this);
        // Label keys depend on the agent type, so each type gets its own wording, as in
        // "general.label.<type>.name".
        labelAgentName.setText(ResourceHelper.getString("general.label." + RPAConfiguration.getAgentType() + ".name"));
        labelId.setText(ResourceHelper.getString("general.label." + RPAConfiguration.getAgentType() + ".id"));
        String agentName = RPAConfiguration.getString("rpa.agentName");
        // With no configured name, the name row is hidden rather than shown empty.
        if (StringUtils.isEmpty(agentName)) {
            GUIUtils.hideNode(labelAgentName, txtAgentName);
        } else {
            showAgentName(agentName);
        }
        if (RPAConfiguration.isConnector()) {
            // Connector agents hide every node styled ".executor" and skip the ESN, license,
            // plugin and VC checks below.
            rootLayout.lookupAll(".executor").forEach(GUIUtils::hideNode);
        }
        if (OSUtils.isWindowsOS()) {
            if (!RPAConfiguration.isConnector()) {
                refreshESNandLicense();
                checkChromePluginInstalled();
                checkVCInstalled();
            }
        } else {
            hideWidgetsOnLinux();
        }
        txtAgentId.setText(RPAConfiguration.getString("rpa.agentId"));
        txtAgentVersion.setText(RPAConfiguration.getAgentVersion());
        tfProcedurePath.setText(RPAConfiguration.getProcedureScanPath());
        recordFileSavePath.setText(RPAConfiguration.getRecordFileSavePath());
        // The language is set before initEvent attaches the selection listener, so this initial
        // value is not saved back or announced as a change.
        choiceBoxLanguage.setValue(ResourceHelper.getCurrentLanguage());
        Tooltip.install(textESN, new Tooltip(ResourceHelper.getString("general.tooltip.copy")));
        Tooltip licenseTip = new Tooltip(ResourceHelper.getString("general.message.apply.license.hint"));
        licenseTip.setStyle("-fx-font-size: 13");
        Tooltip.install(imgvLicenseHelp, licenseTip);
        initEvent();
    }

    private void initEvent() {
        if (!eventRegistered) {
            // Each later selection saves the language and asks for a restart; see
            // changeLanguageTo.
            choiceBoxLanguage.getSelectionModel().selectedItemProperty()
                    .addListener(((observable, oldValue, newLanguage) -> changeLanguageTo(newLanguage)));
            textESN.setOnMouseClicked(event -> copyESN());
            eventRegistered = true;
            btnInstallPlugin.setOnMouseClicked(event -> installChromePlugin());
            btnInstallVC.setOnMouseClicked(event -> installVC());
            btnApplyLicense.setOnMouseClicked(event -> browseLicenseApplicationPage());
        }
    }

    /**
     * Runs on the worker thread: it installs the plugin, waits 500 ms, and then checks the real
     * install state rather than trusting the install call. The status row is updated on the FX
     * thread. On failure an AgentRuntimeException carrying an i18n key is thrown, which is left to
     * the pool's handler.
     */
    private void installChromePlugin() {
        executorService.execute(() -> {
            PluginService.installChromePlugin();
            ThreadUtils.sleep(TimeUnit.MILLISECONDS.toMillis(500));
            boolean isInstalled = PluginService.isChromePluginInstalled();
            Platform.runLater(() -> showPluginInstallStatus(isInstalled));
            if (isInstalled) {
                GUIUtils.alertSuccess(ResourceHelper.getString("general.message.plugin.install.success"));
            } else {
                throw new AgentRuntimeException("general.message.plugin.install.failed");
            }
        });
    }

    /**
     * Follows the same pattern as installChromePlugin, but waits 1000 ms before checking the
     * result. Passing false to installVCIfNeed is fixed here.
     */
    private void installVC() {
        executorService.execute(() -> {
            InstallManager.installVCIfNeed(false);
            ThreadUtils.sleep(TimeUnit.MILLISECONDS.toMillis(1000));
            boolean isInstalled = InstallManager.isVCInstalled();
            Platform.runLater(() -> showVCInstallStatus(isInstalled));
            if (isInstalled) {
                GUIUtils.alertSuccess(ResourceHelper.getString("general.message.vc.install.success"));
            } else {
                throw new AgentRuntimeException("general.message.vc.install.failed");
            }
        });
    }

    /**
     * Only the stored preference changes; the open window keeps its current language until
     * restart, which the info alert tells the user.
     */
    private void changeLanguageTo(String newLanguage) {
        ResourceHelper.saveLanguage(newLanguage);
        GUIUtils.alertInfo(ResourceHelper.getString("general.message.restart.change.language"));
        AuditLogService.log("Switch language"
                , "", "Switch to " + newLanguage, "success");
    }

    /**
     * ESN, license, plugin and VC widgets are hidden on non-Windows systems, because initialize
     * runs their checks only on Windows.
     */
    private void hideWidgetsOnLinux() {
        GUIUtils.hideNode(labelESN, textESN, btnCopyESN);
        GUIUtils.hideNode(labelLicense, btnLicenseBrowse, textLicenseStatus, imgvLicenseHelp, btnApplyLicense);
        GUIUtils.hideNode(labelChromePlugin, pluginInstallStatus, btnInstallPlugin);
        GUIUtils.hideNode(labelVC, vcInstallStatus, btnInstallVC);
    }

    /**
     * A cancelled or empty selection returns before anything changes. Otherwise the config value
     * and the text field are both updated, and the audit log records only the last path segment
     * (for C:\a\flows, "flows").
     */
    @FXML
    protected void handleChooseProcedurePath() {
        String pathChosen = GUIUtils.getSelectedDirectory(RPAConfiguration.getProcedureScanPath());
        if (StringUtils.isEmpty(pathChosen)) {
            return;
        }
        RPAConfiguration.updateConfig("rpa.procedure.scan.path", pathChosen);
        tfProcedurePath.setText(pathChosen);
        AuditLogService.log("Change procedure scan path"
                , "Dir name: " + CommonFileTool.newFile(pathChosen).getName(), "", "Success");
    }

    /**
     * Same flow as handleChooseProcedurePath, applied to the record file save path.
     */
    @FXML
    protected void handleChooseRecordFilePath() {
        String pathChosen = GUIUtils.getSelectedDirectory(RPAConfiguration.getRecordFileSavePath());
        if (StringUtils.isEmpty(pathChosen)) {
            return;
        }
        RPAConfiguration.updateConfig("rpa.record.file.save.path", pathChosen);
        recordFileSavePath.setText(pathChosen);
        AuditLogService.log("Change record file save path"
                , "Dir name: " + CommonFileTool.newFile(pathChosen).getName(), "", "Success");
    }

    /**
     * set agent display name
     * @param agentName   name to display
     */
    public void showAgentName(String agentName) {
        // The tooltip always carries the full name. For a 30-character name the text shows the
        // first 28 characters plus "..." (31 characters), while a name of 28 characters or fewer
        // is shown as is.
        Tooltip.install(txtAgentName, new Tooltip(agentName));
        txtAgentName.setText(agentName.length() > NAME_MAX_LENGTH
                ? (agentName.substring(0, NAME_MAX_LENGTH) + "...") : agentName);
    }

    /**
     * A cancelled chooser returns null and nothing happens. After a successful import the display
     * is refreshed and the file's parent folder is saved under "rpa.last.file.choose.path".
     * Exceptions from importLicense propagate to the caller.
     */
    @FXML
    protected void importLicense() throws IOException {
        File licenseFile = getChosenLicenseFile();
        if (licenseFile != null) {
            licenseImportService.importLicense(licenseFile);
            GUIUtils.alertSuccess(ResourceHelper.getString("config.import.success"));
            refreshESNandLicense();
            RPAConfiguration.updateConfig("rpa.last.file.choose.path"
                    , CommonFileTool.getCanonicalPath(licenseFile.getParentFile()));
        }
    }

    /**
     * Only *.bin files are offered. The dialog is modal to this tab's window, so rootLayout must
     * already be in a scene.
     */
    private File getChosenLicenseFile() {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
                ResourceHelper.getString("general.text.license.browse.descp"), "*.bin");
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setTitle(ResourceHelper.getString("general.text.license.browse.title"));
        fileChooser.setInitialDirectory(RPAConfiguration.getLastChosenFileDir());
        return fileChooser.showOpenDialog(rootLayout.getScene().getWindow());
    }

    /**
     * Refresh ESN and license info
     */
    public void refreshESNandLicense() {
        // Order of checks: with no ESN the ESN and license rows are hidden and the method stops. A
        // global license takes precedence over any local file. Otherwise a null expiry from
        // LicenseUtils means unlicensed, and any value means an independent license.
        executorService.execute(() -> {
            String localESN = RPAConfiguration.getEsn();
            if (StringUtils.isEmpty(localESN)) {
                GUIUtils.hideNode(labelESN, textESN, btnCopyESN, labelLicense, textLicenseStatus
                        , btnLicenseBrowse);
                return;
            }
            GUIUtils.showNode(labelESN, textESN, btnCopyESN, labelLicense, textLicenseStatus
                    , btnLicenseBrowse);
            textESN.setText(localESN);
            if (ClientStatusManager.getInstance().hasGlobalLicense()) {
                updateLicenseInfo(LicenseType.GLOBAL_LICENSE
                        , ClientStatusManager.getInstance().getGlobalLicenseExpiredTime());
                return;
            }
            Long expiredTime = LicenseUtils.getLicenseExpireTime();
            if (expiredTime == null) {
                // no license file imported
                updateLicenseInfo(LicenseType.UNLICENSED, null);
            } else {
                updateLicenseInfo(LicenseType.INDEPENDENT_LICENSE, expiredTime);
            }
        });
    }

    private void checkChromePluginInstalled() {
        boolean isInstalled = PluginService.isChromePluginInstalled();
        showPluginInstallStatus(isInstalled);
    }

    private void checkVCInstalled() {
        boolean isInstalled = InstallManager.isVCInstalled();
        showVCInstallStatus(isInstalled);
    }

    /**
     * When the plugin is installed, the install button is hidden and also unmanaged, so it takes
     * no layout space.
     */
    private void showPluginInstallStatus(boolean isInstalled) {
        pluginInstallStatus.setText(isInstalled
                ? ResourceHelper.getString("common.text.installed")
                : ResourceHelper.getString("common.text.not.installed"));
        btnInstallPlugin.setVisible(!isInstalled);
        btnInstallPlugin.setManaged(!isInstalled);
    }

    /**
     * Same visibility rule as showPluginInstallStatus, applied to the VC row.
     */
    private void showVCInstallStatus(boolean isInstalled) {
        vcInstallStatus.setText(isInstalled
                ? ResourceHelper.getString("common.text.installed")
                : ResourceHelper.getString("common.text.not.installed"));
        btnInstallVC.setVisible(!isInstalled);
        btnInstallVC.setManaged(!isInstalled);
    }

    private void updateLicenseInfo(LicenseType licenseType, Long expiredTime) {
        // Runs on the FX thread because callers such as refreshESNandLicense run on the worker
        // thread.
        Platform.runLater(() -> {
            textLicenseStatus.setText(ResourceHelper.getString(licenseType.getI18nKey()));
            // Unlicensed shows red status text and clears the expiry line.
            if (licenseType == LicenseType.UNLICENSED) {
                textLicenseStatus.setFill(Color.valueOf("#F46C6C"));
                textLicenseExpiredTime.setText("");
            } else {
                textLicenseStatus.setFill(Color.valueOf("dimgray"));
                // A licensed state with a null expiry leaves the previous expiry text unchanged.
                // Otherwise the expiry turns red when licenseImportService reports it as nearly
                // expired.
                if (expiredTime != null) {
                    String expiredTimeStr = AgentDateFormatter.defaultFormat(expiredTime);
                    String expiredInfo = ResourceHelper.getString(
                            "general.text.license.expire.time", expiredTimeStr);
                    textLicenseExpiredTime.setText(expiredInfo);
                    textLicenseExpiredTime.setFill(licenseImportService.isLicenseNearlyExpired(expiredTime)
                            ? Color.valueOf("#F46C6C") : Color.valueOf("dimgray"));
                }
            }
        });
    }

    private void browseLicenseApplicationPage() {
        try {
            // Opens the system browser. A bad address or a browse failure is rethrown as
            // AgentRuntimeException with the cause attached.
            Desktop.getDesktop().browse(new URI(LICENSE_APPLY_ADDRESS));
        } catch (IOException | URISyntaxException e) {
            throw new AgentRuntimeException("Failed to browse license application page", e);
        }
    }

    /**
     * Also reached by clicking the ESN text, through the handler set in initEvent.
     */
    @FXML
    protected void copyESN() {
        GUIUtils.writeToClipboard(textESN.getText());
        GUIUtils.alertSuccess(ResourceHelper.getString("general.message.copy.esn.success"));
    }
}
