/*
 * Runs the settings window: a navigation click passes the button's page name to showView, which
 * highlights that button, loads and caches the page's FXML node on its first visit or
 * re-initializes the page's controller on later visits, and centres the node in the border pane.
 * Initialization registers the controller, sets agent-type texts and opens the general settings
 * page. Uninstall starts an external uninstaller on Windows and opens a modal uninstall window
 * elsewhere.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.StageFrameController;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertManagementController;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SettingFrameController extends StageFrameController {
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingFrameController.class);

    @FXML
    private BorderPane mainBorderPane;

    @FXML
    VBox vb_navigate_btns;

    @FXML
    Button btn_generalSetting;

    @FXML
    Button btn_connection;

    @FXML
    Button btn_certificate;

    @FXML
    Text titleText;

    @FXML
    Button btnUninstall;

    /**
     * Cache of loaded page nodes keyed by page name; entries are added on first display and never
     * removed, so a page keeps its node between visits.
     */
    private Map<String, Node> fxmlNodeMap = new HashMap<>();

    public SettingFrameController() {
        super(StageManager.getSettingStage());
    }

    /**
     * 处理用户在配置界面点击导航按钮事件
     *
     * @param actionEvent 点击按钮动作
     */
    @FXML
    protected void handleShowView(ActionEvent actionEvent) {
        if (actionEvent.getSource() instanceof Button) {
            // Every navigation button needs user data set, since toString on null user data would
            // throw; the value serves both as the FXML page name and as the key for matching
            // buttons.
            String chosenItem = ((Button) actionEvent.getSource()).getUserData().toString();
            showView(chosenItem);
        }
    }

    private void updateNavigateBtnStyle(String chosenItem) {
        ObservableList<Node> children = vb_navigate_btns.getChildren();
        for (Node node : children) {
            if (node instanceof  Button) {
                if (StringUtils.equals(node.getUserData().toString(), chosenItem)) {
                    node.getStyleClass().add("current");
                } else {
                    // removeAll strips every copy of the class, because re-selecting the current
                    // button adds it again each time.
                    node.getStyleClass().removeAll("current");
                }
            }
        }
    }

    /**
     * 展示选择页面
     *
     * @param pageName 选中页面名称
     */
    public void showView(String pageName) {
        updateNavigateBtnStyle(pageName);

        // A first visit, e.g. showView of settings/generalSetting, loads and caches the node; a
        // repeat visit refreshes it instead, so no page is loaded twice.
        if (fxmlNodeMap.get(pageName) == null) {
            loadPageNode(pageName);
        } else {
            refreshPage(pageName);
        }
        mainBorderPane.setCenter(fxmlNodeMap.get(pageName));
    }

    private void loadPageNode(String pageName) {
        fxmlNodeMap.put(pageName, GUIUtils.loadNode(pageName));
    }

    private void refreshPage(String pageName) {
        TabController tabController = null;
        // Page names here are the same strings passed to GUIUtils.loadNode, so a new page needs a
        // case here to be refreshed on revisits.
        switch (pageName) {
            case "settings/generalSetting":
                tabController = ControllerManager.getController(GeneralSettingController.class);
                break;
            case "settings/connectionSetting":
                tabController = ControllerManager.getController(ConnectionSettingController.class);
                break;
            case "certificate/certManagement":
                tabController = ControllerManager.getController(CertManagementController.class);
                break;
            case "settings/proxySetting":
                tabController = ControllerManager.getController(ProxySettingController.class);
                break;
            default:
                break;
        }

        // tabController stays null for names outside the switch, leaving such pages as they were
        // last shown.
        if (tabController != null) {
            tabController.initialize();
        }
    }

    @Override
    @FXML
    public void initialize() {
        // Order matters: base setup, registration with ControllerManager, widget texts, then the
        // default page, which needs the injected border pane and navigation box.
        super.initialize();
        ControllerManager.addController(this);
        initWidget();
        showView("settings/generalSetting");
    }

    private void initWidget() {
        // Resource keys are built from the agent type, so each agent type needs its own title and
        // uninstall text entries.
        titleText.setText(ResourceHelper.getString("rpa.agent.type." + RPAConfiguration.getAgentType()));
        btnUninstall.setText(ResourceHelper.getString("uninstall.text." + RPAConfiguration.getAgentType() + ".title"));
        Tooltip.install(btnUninstall, new Tooltip(ResourceHelper.getString(
                "uninstall.text." + RPAConfiguration.getAgentType() + ".title")));
    }


    @FXML
    protected void handleUninstall() throws IOException {
        // On Windows the uninstaller at InstallPaths.UNINSTALL_EXE_PATH is launched without
        // reading its output.
        if (OSUtils.isWindowsOS()) {
            List<String> cmd = Arrays.asList(InstallPaths.UNINSTALL_EXE_PATH, "%s");
            ProcessUtils.executeCmdWithoutReturn(cmd, Collections.singletonList(""));
        } else {
            Stage uninstallStage = GUIUtils.getNewStage("uninstall/uninstall", ResourceHelper.getString(
                    "uninstall.text." + RPAConfiguration.getAgentType() + ".title"), null, true);
            // Owner and modality must be set before show, as JavaFX rejects them on a shown stage;
            // WINDOW_MODAL blocks the settings window while the uninstall window is open.
            uninstallStage.initOwner(StageManager.getSettingStage());
            uninstallStage.initModality(Modality.WINDOW_MODAL);
            uninstallStage.show();
        }
    }
}
