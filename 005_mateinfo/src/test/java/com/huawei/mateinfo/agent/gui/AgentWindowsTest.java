package com.huawei.mateinfo.agent.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.control.DateTimePicker;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertManagementController;
import com.huawei.mateinfo.agent.gui.controller.logs.LogsManagementController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.controller.settings.SettingFrameController;
import com.huawei.mateinfo.agent.model.CertificateInfoDTO;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.schedule.DailyHandler;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.PropertiesUtil;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * The agent's windows open from StageManager with the agent's context, the connection settings
 * screen saves to rpa.properties, a daily schedule takes the time typed into its picker, and a row's
 * delete button in the sorted certificate table deletes that row's certificate.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AgentWindowsTest {
    @Test
    void mainSettingsAndLogsWindowsOpen() throws Exception {
        // Each test calls this. The installation and the Spring context are made only once per
        // JVM.
        GuiTestSupport.startAgentContext();
        GuiTestSupport.onFx(() -> {
            for (CustomStage stage : Arrays.asList(StageManager.getMainStage(), StageManager.getSettingStage(),
                StageManager.getLogsStage())) {
                // Each stage is initialised before it is shown. The controllers asserted below are
                // only looked up after this has run on the FX thread.
                stage.init();
                stage.show();
                assertTrue(stage.isShowing());
            }
            return null;
        });
        assertNotNull(ControllerManager.getController(ProcedureManagerController.class));
        assertNotNull(ControllerManager.getController(SettingFrameController.class));
        assertNotNull(ControllerManager.getController(LogsManagementController.class));
    }

    @Test
    void savingConnectionSettingsWritesRpaProperties() throws Exception {
        GuiTestSupport.startAgentContext();
        GuiTestSupport.onFx(() -> {
            CustomStage settings = StageManager.getSettingStage();
            settings.init();
            // Loads the connection page into the settings stage, so the lookups below find its
            // fields. The ids must match the FXML.
            ControllerManager.getController(SettingFrameController.class).showView("settings/connectionSetting");
            Scene scene = settings.getScene();
            ((TextField) scene.lookup("#txtOchestratorAddress")).setText("127.0.0.1:8443");
            ((TextField) scene.lookup("#agentId")).setText("agent01");
            ((Button) scene.lookup("#btnSaveConfig")).fire();
            return null;
        });
        Properties saved = PropertiesUtil.load(new File(UserPaths.AGENT_CONFIG_FILE));
        assertEquals("127.0.0.1", saved.getProperty("rpa.management.ip"));
        assertEquals("8443", saved.getProperty("rpa.management.port"));
        assertEquals("agent01", saved.getProperty("rpa.agentId"));
    }

    @Test
    void dailyScheduleTakesTheTypedTime() throws Exception {
        GuiTestSupport.startAgentContext();
        TaskScheduled scheduled = new TaskScheduled();
        GuiTestSupport.onFx(() -> {
            DateTimePicker picker = DailyHandler.getInstance().initContent(scheduled, new Label(), new VBox());
            picker.getEditor().setText("01:57:00");
            // as the picker does when its editor loses focus
            picker.commitValue();
            // setParam reads the committed value, not the editor text. Without commitValue the
            // typed time would be lost.
            DailyHandler.getInstance().setParam(picker, scheduled);
            return null;
        });
        assertEquals("01:57:00", scheduled.getStartTime());
        // Cron fields are seconds, minutes, hours, day of month, month, day of week, year. So
        // 01:57:00 gives "0 57 1 * * ? *", every day at 1:57.
        assertEquals("0 57 1 * * ? *", scheduled.getCron());
    }

    @Test
    void deletingARowOfTheSortedCertificateTableDeletesThatRowsCertificate() throws Exception {
        GuiTestSupport.startAgentContext();
        File dir = Files.createTempDirectory("signer").toFile();
        File keystore = new File(dir, "signer.keystore");
        File cer = new File(dir, "signer.cer");
        // One certificate is imported twice under two aliases. The table then has two rows that
        // differ only by alias.
        CertificateBuilder.createSelfSignedKeyStoreFile(
            new CertificateInfo("signer", "pass".toCharArray(), "CN=signer"), keystore, false);
        CertificateBuilder.exportCert(keystore, "pass".toCharArray(), "signer", cer);
        for (String alias : Arrays.asList("cert-a", "cert-b")) {
            CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_PROCESSES, cer.getPath(), alias);
        }
        // sorted by alias so that the first row shows another certificate than the loaded order
        List<String> shownAndLoaded = GuiTestSupport.onFx(() -> {
            Parent page = GUIUtils.loadNode("certificate/certManagement");
            // The page only needs a scene so that CSS and layout can be applied. The scene is
            // never shown.
            new Scene(page, 800, 400);
            TableView<CertificateInfoDTO> table = (TableView<CertificateInfoDTO>) page.lookup("#tableCertificate");
            List<CertificateInfoDTO> loaded = ControllerManager.getController(CertManagementController.class)
                .getCertificateList();
            // Sort by the first column. If the top row is still the first loaded entry (compared
            // by identity), reverse the order. With two distinct aliases, one direction always
            // puts the other row on top.
            table.getSortOrder().setAll(table.getColumns().get(0));
            if (table.getItems().get(0) == loaded.get(0)) {
                table.getColumns().get(0).setSortType(TableColumn.SortType.DESCENDING);
            }
            // Captured before the click: the alias shown on top, then the alias loaded first.
            List<String> aliases = Arrays.asList(table.getItems().get(0).getAlias(), loaded.get(0).getAlias());
            page.applyCss();
            // CSS and layout create the table cells. Without them, lookupAll finds no delete
            // buttons.
            page.layout();
            // The delete button in the cell of the visible first row.
            Node delete = table.lookupAll(".operationBtn").stream()
                .filter(node -> ((TableCell<?, ?>) node.getParent()).getIndex() == 0).findFirst().get();
            // the user confirms the deletion
            Platform.runLater(() -> Window.getWindows().stream().map(window -> window.getScene().lookup(".dialog-pane"))
                .filter(Objects::nonNull).findFirst()
                .ifPresent(pane -> ((Button) ((DialogPane) pane).lookupButton(ButtonType.OK)).fire()));
            // The handler is called directly with no mouse event.
            delete.getOnMouseClicked().handle(null);
            return aliases;
        });
        List<String> left = ControllerManager.getController(CertManagementController.class).getCertificateList()
            .stream().map(CertificateInfo::getAlias).collect(Collectors.toList());
        // The row shown on top is deleted and the first loaded one is kept. This shows the
        // deletion follows the view index, not the index in the loaded list.
        assertFalse(left.contains(shownAndLoaded.get(0)), left.toString());
        assertTrue(left.contains(shownAndLoaded.get(1)), left.toString());
    }
}
