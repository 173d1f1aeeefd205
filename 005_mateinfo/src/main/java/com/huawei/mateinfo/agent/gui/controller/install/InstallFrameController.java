/*
 * Drives the installer window: choosing the agent type, reading the privacy statement and, for a
 * connector, the install guide, accepting them, checking the target path and free space, then
 * installing on a worker thread. isPrivacyRead, isConnectorGuideRead, the accept checkbox and
 * chosenAgentType together decide whether the accept checkbox is enabled and whether the hint row
 * is shown. handleInstall checks its input on the FX thread, then runs InstallManager.install on a
 * single background thread; updateProgress and the success or failure handling go back to the FX
 * thread through Platform.runLater. After success, handleFinish applies the shortcut and startup
 * options and ends the process.
 */
package com.huawei.mateinfo.agent.gui.controller.install;

import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.StageFrameController;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager UI from install and upgrade
 *
 */
public final class InstallFrameController extends StageFrameController {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallFrameController.class);

    /**
     * A single-thread pool, so a second install request waits for the first; exceptions escaping a
     * task go to ExceptionHandler.
     */
    private ExecutorService installExecute = AgentThreadTool.newSingleThreadPool("Install-Execute",
            ExceptionHandler::handleException);
    /**
     * need to reserve 3G space in working dir
     */
    private static final long MIN_AVAILABLE_SPACE = 3221225472L; // 3G

    @FXML
    TextArea privacyContentArea;

    @FXML
    VBox vboxPrivacyContent;

    @FXML
    BorderPane rootLayout;

    /**
     * version of privacy statement
     */
    private int statementVersion;

    @FXML
    VBox mainContent;

    @FXML
    Text linkPrivacyStatement;

    @FXML
    VBox vboxOperation;

    @FXML
    Button btnBackToInstall;

    @FXML
    CheckBox cbxPrivacyAccepted;

    @FXML
    Button btnInstall;

    @FXML
    HBox hboxPrivacyHint;

    @FXML
    HBox hboxConnectorGuideHint;

    @FXML
    ProgressBar progressBar;

    @FXML
    VBox vboxProgressBar;

    @FXML
    Text textProgress;

    @FXML
    Text textProductName;

    @FXML
    HBox hboxFinishBtns;

    @FXML
    VBox vboxInstallFinish;

    @FXML
    Tooltip tooltipMinimize;

    /**
     * Holds the key of the selected agent type; it starts as the executor key and changes only
     * when a type pane is clicked.
     */
    private String chosenAgentType = AgentType.EXECUTOR.getKey();

    @FXML
    StackPane spAssistantType;

    @FXML
    StackPane spConnectorType;

    @FXML
    ImageView imvSelected;

    @FXML
    Text textInstallStep;

    @FXML
    VBox vboxConnectorGuide;

    @FXML
    HBox hboxConnectorGuide;

    @FXML
    Text linkConnectorGuide;

    @FXML
    CheckBox cbxCreateDestopLink;

    @FXML
    CheckBox cbxAddStartMenu;

    @FXML
    CheckBox cbxSetAutoStart;

    @FXML
    CheckBox cbxStartNow;

    @FXML
    HBox hboxInstallPath;

    @FXML
    TextField tfInstallPath;

    @FXML
    ImageView imvChoosePath;

    @FXML
    Text textAgreementHint;

    @FXML
    HBox hboxPathAccessWarning;

    /**
     * Set by the install worker thread and read by the close handler on the FX thread to decide
     * whether to ask before exiting.
     */
    private boolean isInstalling = false;

    /**
     * The install stage is passed up so the shared frame behaviour acts on that window.
     */
    public InstallFrameController() {
        super(StageManager.getInstallStage());
    }

    /**
     * privacy statement show read flag, false = not read
     */
    private boolean isPrivacyRead;

    /**
     * Set to true only when the guide link is clicked; no shown code resets it, so switching agent
     * types keeps it.
     */
    private boolean isConnectorGuideRead;

    @Override
    @FXML
    protected void initialize() {
        // The parent frame setup runs first; registering the controller then lets
        // ControllerManager.getController find it.
        super.initialize();
        ControllerManager.addController(this);

        GUIUtils.hackTooltipStartTiming(tooltipMinimize);

        initWidget();
        initEventListener();

    }

    private void initWidget() {
        // The path row is shown only on Windows; elsewhere tfInstallPath keeps whatever text the
        // FXML gives it, and handleInstall uses that text for the install.
        if (OSUtils.isWindowsOS()) {
            GUIUtils.showNode(hboxInstallPath);
            tfInstallPath.setText(InstallManager.getDefaultInstallPath());
        }
    }

    private void initEventListener() {
        // While an install runs, the user must confirm before exiting; otherwise the close button
        // exits at once.
        btnClose.setOnAction(event -> {

            if (isInstalling) {
                String title = ResourceHelper.getString("common.message.confirmation");
                String header = ResourceHelper.getString("install.query.cancel.install.title");
                String text = ResourceHelper.getString("install.query.cancel.install.content");
                boolean cancelInstall = GUIUtils.alertQuery(title, header, text);
                if (cancelInstall) {
                    exitInstall();
                }
            } else {
                exitInstall();
            }

        });
        // The statement is displayed before the flag is set, so if loading the file throws, the
        // statement does not count as read.
        linkPrivacyStatement.setOnMouseClicked(event -> {
            showPrivacyStatement();
            isPrivacyRead = true;
            refreshStatementReadingStatus();
        });
        linkConnectorGuide.setOnMouseClicked(event -> {
            showConnectorInstallGuide();
            isConnectorGuideRead = true;
            refreshStatementReadingStatus();
        });

        // One back button serves both the privacy statement and the guide view, so it hides both
        // panels.
        btnBackToInstall.setOnMouseClicked(event -> {
            GUIUtils.hideNode(vboxPrivacyContent, btnBackToInstall, vboxConnectorGuide);
            GUIUtils.showNode(mainContent, vboxOperation);
        });
        cbxPrivacyAccepted.selectedProperty().addListener((observable, oldValue, isSelected) -> {
            refreshStatementReadingStatus();
        });
        // Binding keeps the progress bar as wide as its container when the window resizes.
        progressBar.prefWidthProperty().bind(vboxProgressBar.widthProperty());
        // Both type panes share one handler, which reads the chosen type from the clicked pane's
        // user data.
        spConnectorType.setOnMouseClicked(event -> this.switchChosenAgentType(event.getSource()));
        spAssistantType.setOnMouseClicked(event -> this.switchChosenAgentType(event.getSource()));

        imvChoosePath.setOnMouseClicked(event -> {
            // The folder chooser opens at the ProgramFiles environment variable; an empty result
            // means the user cancelled, and nothing changes.
            String chosenPath = GUIUtils.getSelectedDirectory(System.getenv("ProgramFiles"));
            if (StringUtils.isNotEmpty(chosenPath)) {
                InstallManager.checkInstallPath(chosenPath);
                // A fixed subfolder is appended, so choosing D:\Apps gives D:\Apps\Assistant, and
                // that full path must be empty.
                String installPath = chosenPath + File.separator + "Assistant";
                InstallManager.checkDirEmpty(installPath);
                tfInstallPath.setText(installPath);

                // The warning row reflects the latest chosen path, shown when the path needs admin
                // rights on drive C and hidden otherwise.
                if (InstallManager.isPathAcquireAdminAccessOnC(installPath)) {
                    GUIUtils.showNode(hboxPathAccessWarning);
                } else {
                    GUIUtils.hideNode(hboxPathAccessWarning);
                }
            }

        });
    }

    private void exitInstall() {
        // The window is closed and the temporary install directory removed before the process is
        // ended, because nothing runs after the kill.
        GUIUtils.closeCurrentStage(rootLayout);
        InstallManager.removeTempInstallDir();
        ProcessUtils.killCurrentProcess(false);
    }

    /**
     * refresh reading statement indicate UI
     */
    private void refreshStatementReadingStatus() {
        // installation is allow only after following statements are read
        cbxPrivacyAccepted.setDisable(true);
        // Until the privacy statement is opened, the checkbox stays disabled and the hint keeps
        // whatever text was last set.
        if (!this.isPrivacyRead) {
            GUIUtils.showNode(hboxPrivacyHint);
            return;
        }
        // A connector install also needs the guide read, so the checkbox stays disabled with a
        // guide hint until then.
        if (StringUtils.equalsIgnoreCase(chosenAgentType, AgentType.CONNECTOR.getKey()) && !this.isConnectorGuideRead) {
            textAgreementHint.setText(ResourceHelper.getString("install.text.connector.guide.hint"));
            GUIUtils.showNode(hboxPrivacyHint);
            return;
        }
        cbxPrivacyAccepted.setDisable(false);
        // Once both documents are read, the hint stays visible until the checkbox is ticked.
        if (!this.cbxPrivacyAccepted.isSelected()) {
            textAgreementHint.setText(ResourceHelper.getString("install.text.check.statement"));
            GUIUtils.showNode(hboxPrivacyHint);
        } else {
            GUIUtils.hideNode(hboxPrivacyHint);
        }

    }

    private void showPrivacyStatement() {
        File privacyFile = getPrivacyFile();
        // A null file means the privacy folder could not be listed or held no statement for the
        // selected language.
        if (privacyFile == null) {
            throw new AgentRuntimeException("privacy.message.read.file.fail");
        }
        String filename = privacyFile.getName();
        // The last six characters of the file name are read as the statement version, so a name
        // ending in 000123 gives 123.
        this.statementVersion = Integer.parseInt(filename.substring(filename.length() - 6));
        String privacyContent = CommonFileTool.readFile(privacyFile);
        if (StringUtils.isEmpty(privacyContent)) {
            // An empty statement closes the installer window before the error is thrown, so
            // installation cannot continue without it.
            GUIUtils.closeCurrentStage(this.rootLayout);
            throw new AgentRuntimeException("privacy.message.read.file.fail");
        }
        this.privacyContentArea.setText(privacyContent);
        // Switches the main area to the statement view; the back button undoes this swap.
        GUIUtils.showNode(vboxPrivacyContent, btnBackToInstall);
        GUIUtils.hideNode(mainContent, vboxOperation);
        btnBackToInstall.setText(ResourceHelper.getString("common.button.return"));
    }

    @FXML
    protected void handleInstall() {
        // if not checked with privacy statement, abort the task.
        if (!cbxPrivacyAccepted.isSelected()) {
            // Installing requires the accept checkbox; when it is unticked the hint row is shown
            // and nothing else happens.
            GUIUtils.showNode(hboxPrivacyHint);
            return;
        }
        if (StringUtils.equalsIgnoreCase(AgentType.CONNECTOR.getKey(), chosenAgentType) && !cbxPrivacyAccepted.isSelected()) {
            return;
        }

        // Only Windows installs check the chosen path, which must be non-empty and pass both
        // InstallManager checks before anything else runs.
        if (OSUtils.isWindowsOS()) {
            if (StringUtils.isEmpty(tfInstallPath.getText())) {
                GUIUtils.alertInfo(ResourceHelper.getString("install.error.path.not.choose"));
                return;
            }
            InstallManager.checkInstallPath(tfInstallPath.getText());

            InstallManager.checkDirEmpty(tfInstallPath.getText());
        }
        // All checks run before the progress view replaces the form, so an exception thrown here
        // leaves the form usable.
        checkWorkingDirSpace();
        GUIUtils.hideNode(btnInstall);
        GUIUtils.hideNode(vboxOperation);
        GUIUtils.showNode(vboxProgressBar);
        // execute install in new thread, UI will show on progressing after worker notify.
        installExecute.execute(() -> {
            try {
                // The flag is set on the worker thread, so the close button asks for confirmation
                // for as long as the install runs.
                this.isInstalling = true;
                InstallManager.install(chosenAgentType, tfInstallPath.getText());
                isInstalling = false;
                // The success view is built on the FX thread because this code runs on the worker.
                Platform.runLater(() -> {
                    this.showSuccess();
                });
            } catch (Exception e) {
                LOGGER.error("Failed to install agent.", e);
                // An exception message that is itself a resource key is shown translated; any
                // other message is inserted into the generic install-failed text.
                String errorMsg = ResourceHelper.containsKey(e.getMessage()) ?
                        ResourceHelper.getString(e.getMessage()) :
                        ResourceHelper.getString("install.failed.content", e.getMessage());

                // After the user dismisses the error, the partly filled install path and the
                // temporary directory are deleted on the FX thread.
                Platform.runLater(() -> {
                    GUIUtils.alterErrorAndWait(ResourceHelper.getString("install.failed.title"), errorMsg, null);
                    CommonFileTool.deleteFile(tfInstallPath.getText());
                    InstallManager.removeTempInstallDir();
                });
            }
        });
    }

    private void checkWorkingDirSpace() {
        File workingDir;
        if (OSUtils.isWindowsOS()) {
            // On Windows the free space is measured on the drive part of the install path, so
            // C:\Program Files\Assistant checks C:.
            workingDir = CommonFileTool
                    .newFile(tfInstallPath.getText().substring(0, tfInstallPath.getText().indexOf(File.separator)));
        } else {
            // On other systems the current working directory is measured instead of the install
            // path.
            workingDir = CommonFileTool.newFile(".");
        }
        long workingDirAvailSpace = workingDir.getFreeSpace();
        // The limit is 3 GiB, 3 × 1024³ = 3221225472 bytes; less free space aborts with a
        // localized error key.
        if (workingDirAvailSpace < MIN_AVAILABLE_SPACE) {
            throw new AgentRuntimeException("install.error.available.space.not.enough");
        }
    }

    @FXML
    protected void handleFinish() throws IOException, InterruptedException {
        // The window is closed first, then registry entries and shortcuts follow the three
        // checkboxes, then the agent may start, and exitInstall ends the process.
        GUIUtils.closeCurrentStage(this.rootLayout);
        InstallManager.addRegistryAndShortcuts(cbxCreateDestopLink.isSelected(), cbxAddStartMenu.isSelected(),
                cbxSetAutoStart.isSelected());
        if (cbxStartNow.isSelected()) {
            AgentLifeCycleManager.start();
        }
        exitInstall();
    }

    /**
     * Replaces the progress view with the finish panel and its buttons; called only after install
     * returns without throwing.
     */
    private void showSuccess() {
        GUIUtils.showNode(vboxInstallFinish);
        GUIUtils.hideNode(mainContent);
        GUIUtils.hideNode(vboxProgressBar);
        GUIUtils.showNode(hboxFinishBtns);
    }

    /**
     * Returns the version read from the last statement shown, or 0 if no statement has been
     * opened.
     */
    public int getStatementVersion() {
        return this.statementVersion;
    }

    public void updateProgress(int percent) {
        updateProgress(percent, null);
    }

    /**
     * The update is posted to the FX thread, so this may be called from the worker; 45 shows "45%"
     * and sets the bar to 45/100 = 0.45.
     */
    public void updateProgress(int percent, String stepI18nKey) {
        Platform.runLater(() -> {
            textProgress.setText(percent + "%");
            // Dividing by 100 always gives a terminating decimal, so divide needs no rounding
            // mode.
            BigDecimal progress = new BigDecimal(percent).divide(new BigDecimal(100));
            progressBar.setProgress(progress.doubleValue());
            // A null or empty step key keeps the previous step text and updates only the
            // percentage.
            if (StringUtils.isNotEmpty(stepI18nKey)) {
                textInstallStep.setText(ResourceHelper.getString(stepI18nKey));
            }
        });

    }

    /**
     * Picks, from the privacy folder, the statement file whose name starts with the statement
     * prefix and the selected language tag and has the highest six-digit suffix.
     */
    public static File getPrivacyFile() {
        String languageTag = ResourceHelper.getLanguageTag(InstallManager.getSelectedLanguage());

        File docDir = CommonFileTool.newFile(InstallPaths.PRIVACY_DIR);
        File[] listFile = docDir.listFiles(
                (dir, name) -> StringUtils.startsWith(name, "GDE_Privacy_Statement_" + languageTag));
        // listFiles returns null when the folder is missing or cannot be read, and null is passed
        // on to the caller.
        if (Objects.isNull(listFile)) {
            return null;
        }
        Optional<File> resultFile = Stream.of(listFile)
                .max(Comparator.comparingInt(InstallFrameController::getPrivacyFileVersion));
        // An empty match list leaves the Optional empty, so the result is null.
        return resultFile.orElse(null);
    }

    /**
     * Reads the last six characters of a name as a number; a non-numeric suffix scores -1 so it
     * loses to any numbered file in the max.
     */
    private static int getPrivacyFileVersion(File file) {
        String fileName = file.getName();
        String versionString = fileName.substring(fileName.length() - 6);
        if (!StringUtils.isNumeric(versionString)) {
            return -1;
        }
        return Integer.parseInt(versionString);
    }

    /**
     * Only clicks on a StackPane are handled; its user data becomes the chosen agent type and
     * picks the localized product name.
     */
    private void switchChosenAgentType(Object targetSource) {
        if (targetSource instanceof StackPane) {
            StackPane stackPane = (StackPane) targetSource;
            chosenAgentType = String.valueOf(stackPane.getUserData());
            GUIUtils.removeStyleClass("selected", spAssistantType, spConnectorType);
            stackPane.getStyleClass().add("selected");

            // product name
            textProductName.setText(ResourceHelper.getString("rpa.agent.type." + chosenAgentType));

            // A JavaFX node has one parent, so adding the check mark image to the clicked pane
            // moves it away from the other pane.
            if (!stackPane.getChildren().contains(imvSelected)) {
                stackPane.getChildren().add(imvSelected);
            }
            // Choosing connector clears the acceptance until the guide has been read, shows the
            // guide link, and warns when InstallManager reports the agent type has changed.
            if (StringUtils.equalsIgnoreCase(AgentType.CONNECTOR.getKey(), chosenAgentType)) {
                textAgreementHint.setText(ResourceHelper.getString("install.text.connector.statement.hint"));
                if (!isConnectorGuideRead) {
                    cbxPrivacyAccepted.setSelected(false);
                }
                GUIUtils.showNode(hboxConnectorGuide);

                if (InstallManager.isAgentTypeChanged(this.chosenAgentType)) {
                    GUIUtils.alertWarning(ResourceHelper.getString("install.warning.type.change.to.connector"));
                }
            } else {
                textAgreementHint.setText(ResourceHelper.getString("privacy.text.must.accept.hint"));
                GUIUtils.hideNode(hboxConnectorGuide);
            }
            // Runs after every switch so the checkbox state and the hint match the newly chosen
            // type.
            refreshStatementReadingStatus();
        }
    }

    private void showConnectorInstallGuide() {
        // The guide view is loaded once and reused, because children are added only while the box
        // is empty.
        if (vboxConnectorGuide.getChildren().size() == 0) {
            Node connectorGuideNode = GUIUtils.loadNode("install/connectorInstallGuide");
            vboxConnectorGuide.getChildren().add(connectorGuideNode);
        }
        GUIUtils.showNode(vboxConnectorGuide, btnBackToInstall);
        GUIUtils.hideNode(mainContent, vboxOperation);
        btnBackToInstall.setText(ResourceHelper.getString("install.button.confirm.add.trust.list"));
    }

}
