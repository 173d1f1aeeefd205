/*
 * Static helpers for the JavaFX client. They load FXML views with UTF-8 and the current resource
 * bundle, build stages, and show dialogs owned by the current stage. Non-blocking dialogs are
 * queued through Platform.runLater and StageManager, while confirmation alerts block with
 * showAndWait and so must be called on the FX thread. Other helpers toggle node visibility and
 * layout, limit text length, shorten the tooltip delay by reflection, write to the clipboard and
 * tray icon, and open files or folders through AWT or a directory chooser. runOnUiThread runs work
 * inline when already on the FX thread and queues it otherwise.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.AgentMain;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.controller.dialog.CommonDialogController;
import com.huawei.mateinfo.agent.gui.controller.dialog.DialogType;
import com.huawei.mateinfo.agent.gui.controller.settings.TabController;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据FXML文件创建窗体对象
 */
public final class GUIUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(GUIUtils.class);

    /**
     * Tooltip activation delay in milliseconds, installed by hackTooltipStartTiming as the only
     * key frame of the activation timer.
     */
    private static final double TOOLTIP_START_TIMING = 20.0d;

    /**
     * 返回窗口对应的fxml加载器
     */
    private static FXMLLoader getFXMLLoader(String page) {
        // Page names are paths relative to the fxml resource folder, without the extension; for
        // example, page "abc" resolves to the fxml folder's abc.fxml.
        String view = "/com/huawei/mateinfo/agent/gui/fxml/" + page + ".fxml";
        FXMLLoader loader = new FXMLLoader(GUIUtils.class.getResource(view));
        loader.setCharset(StandardCharsets.UTF_8);
        // Attaching the bundle lets %key references in the FXML resolve to the current language.
        // Views loaded before a language switch keep their old text until they are loaded again.
        loader.setResources(ResourceHelper.getSourceBundle());
        return loader;
    }

    /**
     * 返回窗口对应的组件
     */
    public static Parent loadNode(String page, Object controller) {
        FXMLLoader fxmlLoader = getFXMLLoader(page);
        // Without a controller argument, the loader uses whatever controller the FXML declares
        // itself, if any.
        if (controller != null) {
            fxmlLoader.setController(controller);
        }
        try {
            return fxmlLoader.load();
        } catch (IOException e) {
            Throwable cause = e.getCause();
            // When loading fails because an invoked method threw an AgentRuntimeException, its
            // i18n key is kept so the user sees that specific message. Every other failure is
            // rethrown under the generic inner-error key, with the original IOException as cause.
            if (cause instanceof InvocationTargetException) {
                Throwable t = ((InvocationTargetException) cause).getTargetException();
                if (t instanceof AgentRuntimeException) {
                    AgentRuntimeException exception = (AgentRuntimeException) t;
                    throw new AgentRuntimeException(exception.getMessageI18nKey(), exception.getMessage(), e);
                }
            }
            throw new AgentRuntimeException("common.message.inner.error.occur", e);
        }
    }

    public static Parent loadNode(String page) {
        return loadNode(page, null);
    }

    public static void alertError(String message) {
        // Empty title and null content: the message is passed as the dialog's header text.
        alertCommonDialog(DialogType.ERROR, "", message, null);
    }

    public static void alertInfo(String message) {
        alertCommonDialog(DialogType.INFO, "", message, null);
    }

    public static void alertError(String title, String message) {
        alertCommonDialog(DialogType.ERROR, title, message, null);
    }

    /**
     * contentText is shown as the body text of the alert.
     */
    public static void alterErrorAndWait(String title, String headerText, String contentText) {
        // Unlike the other error helpers, this builds a standard JavaFX Alert and blocks until it
        // is closed, so it must run on the FX thread.
        Alert alert = new Alert(Alert.AlertType.ERROR);
        initAlert(alert);
        ImageView iconImg = new ImageView(new Image("/img/dialog/icon_error.png"));
        alert.getDialogPane().setGraphic(iconImg);
        alert.getDialogPane().setPrefWidth(350);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);
        alert.showAndWait();
    }

    public static void alertInfo(String title, String message) {
        alertCommonDialog(DialogType.INFO, title, message, null);
    }

    public static void alertInfo(String title, String headerText, String contentText) {
        // The headerText and contentText are handed to CommonDialogController in that order, so
        // both parts of the message are shown by that dialog.
        alertCommonDialog(DialogType.INFO, title, headerText, contentText);
    }

    public static void alertSuccess(String message) {
        alertCommonDialog(DialogType.SUCCESS, "", message, null);
    }

    public static void alertWarning(String message) {
        alertCommonDialog(DialogType.WARNING, "", message, null);
    }

    private static void alertCommonDialog(DialogType dialogType, String title, String headerText, String contentText) {
        // The work is always queued with runLater, even from the FX thread, so the caller returns
        // before the dialog appears. The owner is whichever stage is current when the queued task
        // runs.
        Platform.runLater(() -> {
            CommonDialogController commonDialogController = new CommonDialogController(dialogType, title, headerText, contentText);
            CustomStage dialogStage = StageManager.getDialogStage(commonDialogController);
            dialogStage.initOwner(StageManager.getCurrentStage());
            dialogStage.show();
        });
    }

    /**
     * 弹出确认框
     *
     * @param title      主要文字
     * @param headerText 副标题
     * @param contentText content文本
     * @return 返回值是否是OK/<b>false</b>
     */
    public static boolean alertQuery(String title, String headerText, String contentText) {
        // The content text is placed as a Text node in a padded HBox and shown at a preferred
        // width of 400.
        HBox contentPane = new HBox();
        Text text = new Text(contentText);
        contentPane.getChildren().add(text);
        contentPane.setPadding(new Insets(10));
        return alertContent(title, headerText, contentPane, 400);
    }

    public static boolean alertContent(String title, String headerText, Node content, int defaultWidth) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        initAlert(alert);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.getDialogPane().setContent(content);
        // A width of -1 keeps the dialog pane's own computed width; alertQuery, for example,
        // passes 400.
        if (defaultWidth != -1) {
            alert.getDialogPane().setPrefWidth(defaultWidth);
        }
        Optional<ButtonType> result = alert.showAndWait();
        // Returns true only for ButtonType.OK, so pressing Cancel yields false.
        return result.get() == ButtonType.OK;
    }

    public static boolean alertContent(String title, String headerText, Node content) {
        return alertContent(title, headerText, content, -1);
    }

    public static boolean alertNode(String title, String headerText, String pageName, Object controller) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        initAlert(alert);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.setGraphic(null);
        // The page is loaded with the given controller, so that controller's injected fields are
        // filled before the dialog shows and can be read after it closes.
        alert.getDialogPane().setContent(loadNode(pageName, controller));
        Optional<ButtonType> result = alert.showAndWait();
        return result.get() == ButtonType.OK;
    }

    public static boolean alertQuery(String message) {
        // Uses the localized confirmation title with the message as header text and no body text.
        return alertQuery(ResourceHelper.getString("common.message.confirmation"), message, null);
    }

    public static void hideNode(Node... nodes) {
        for (Node node : nodes) {
            // Clearing managed as well takes the node out of layout so it leaves no empty gap;
            // showNode restores both flags.
            node.setVisible(false);
            node.setManaged(false);
        }
    }

    public static void showNode(Node... nodes) {
        for (Node node : nodes) {
            node.setVisible(true);
            node.setManaged(true);
        }
    }

    /**
     * 关闭窗口Window的关联窗口
     *
     * @param node 当前窗口节点信息
     */
    public static void closeCurrentStage(Node node) {
        // The node must already be attached to a scene. Windows that are not Stages, such as
        // popups, are left open.
        Window window = node.getScene().getWindow();
        if (window instanceof Stage) {
            Stage currentStage = (Stage) window;
            currentStage.close();
        }
    }

    public static Stage getNewStage(String page, String title, double width, double height, Object controller) {
        Stage stage = new Stage();
        Parent root = loadNode(page, controller);
        stage.setTitle(title);
        stage.setResizable(true);
        stage.getIcons().add(new Image("/img/logo/icon_ant_48.png"));
        // A width and height of -1 let the scene size itself to the root's preferred size, which
        // the four-argument overload relies on.
        Scene scene = new Scene(root, width, height);
        stage.setScene(scene);
        return stage;
    }

    public static Stage getNewStage(String page, String title, double width, double height) {
        return getNewStage(page, title, width, height, null);
    }

    public static Stage getNewStage(String page, String title, Object controller, boolean isResizable) {
        Stage stage = getNewStage(page, title, -1, -1, controller);
        // The five-argument overload always sets resizable to true, so this overload overrides it
        // afterwards.
        stage.setResizable(isResizable);
        return stage;
    }

    private static void setWindowIcon(Window window, String imgName) {
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            // The image path is resolved under /img/ on the classpath. Each call appends another
            // icon to the stage's list.
            stage.getIcons().add(new Image("/img/" + imgName));
        }
    }

    public static void setWindowIcon(Window window) {
        setWindowIcon(window, "logo/icon_ant_48.png");
    }

    /**
     * 显示Stage(非模态)
     *
     * @param stage 将要显示的Stage
     */
    public static void showStageToFront(CustomStage stage) {
        showStageToFront(stage, true);
    }

    /**
     * 显示Stage(非模态)
     *
     * @param stage 将要显示的Stage
     */
    public static void showStageToFront(CustomStage stage, boolean reload) {
        // A null stage is ignored quietly, so callers need not check whether the stage exists yet.
        if (stage == null) {
            return;
        }
        runOnUiThread(() -> {
            // The stage's init runs before showing only for a hidden stage and only when reload is
            // true. An already visible stage is just restored and raised.
            if (!stage.isShowing() && reload) {
                stage.init();
            }
            // The stage is un-minimized before show and toFront so that a minimized window
            // actually comes into view.
            stage.setIconified(false);
            stage.show();
            stage.toFront();
        });
    }

    /**
     * 对文本框的文字长度进行监听，超过给定长度则只取前面对应长度的文本
     *
     * @param textField 文本框
     * @param maxlength 最大长度
     */
    public static void addTextLengthLimiter(TextField textField, int maxlength) {
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Truncates to the first maxlength characters; with a limit of 10, pasting 15
            // characters keeps the first 10. Setting the text fires this listener again, which
            // then finds the length within the limit and stops.
            if (textField.getText().length() > maxlength) {
                textField.setText(textField.getText(0, maxlength));
            }
        });
    }

    /**
     * 设置Region的左边距
     *
     * @param node Region对象
     */
    public static void setMarginLeft(Node node, int left) {
        // The margin is an HBox layout constraint, so it only takes effect when the node sits in
        // an HBox; setMarginTop likewise needs a VBox parent.
        HBox.setMargin(node, new Insets(0, 0, 0, left));
    }

    /**
     * 设置Region的上边距
     *
     * @param node Region对象
     */
    public static void setMarginTop(Node node, int top) {
        VBox.setMargin(node, new Insets(top, 0, 0, 0));
    }

    private static void initAlert(Alert alert) {
        alert.setResizable(true);
        // Owner and modality must be set before the alert is first shown. WINDOW_MODAL blocks
        // input only to the owning stage, not to other windows.
        alert.initOwner(StageManager.getCurrentStage());
        alert.initModality(Modality.WINDOW_MODAL);
        // The dialog pane's scene window is the alert's own stage, so this gives the alert the
        // application icon.
        GUIUtils.setWindowIcon(alert.getDialogPane().getScene().getWindow());
    }

    /**
     * Tool tip的startTiming默认为1000ms，暂未找到有设置startTiming的api，所以使用反射完成
     *
     * @param tooltip the Tooltip to be hacked
     */
    public static void hackTooltipStartTiming(Tooltip tooltip) {
        try {
            // Reaches the private BEHAVIOR field and then its activationTimer Timeline through
            // reflection. If either field is missing or inaccessible, the error is only logged and
            // the tooltip keeps its normal delay.
            Field fieldBehavior = tooltip.getClass().getDeclaredField("BEHAVIOR");
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                fieldBehavior.setAccessible(true);
                return null;
            });
            Object objBehavior = fieldBehavior.get(tooltip);

            Field fieldTimer = objBehavior.getClass().getDeclaredField("activationTimer");
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                fieldTimer.setAccessible(true);
                return null;
            });
            Timeline objTimer = (Timeline) fieldTimer.get(objBehavior);

            // Replacing the key frames with a single frame at TOOLTIP_START_TIMING makes the
            // activation timer finish after 20 ms.
            objTimer.getKeyFrames().clear();
            objTimer.getKeyFrames().add(new KeyFrame(new Duration(TOOLTIP_START_TIMING)));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("hack tooltip startTiming error", e);
        }
    }

    /**
     * 将字符串内容写入剪切板
     *
     * @param content 字符串内容
     */
    public static void writeToClipboard(String content) {
        // 获取系统剪切板
        Clipboard clipboard = Clipboard.getSystemClipboard();

        // 将字符串内容放入ClipboardContent中
        ClipboardContent clipboardContent = new ClipboardContent();
        // Only plain text is stored. setContent replaces everything that was on the clipboard,
        // including data in other formats.
        clipboardContent.put(DataFormat.PLAIN_TEXT, content);

        // 将ClipboardContent放入剪切板
        clipboard.setContent(clipboardContent);
    }

    /**
     * 删除节点上的指定样式
     *
     * @param className 样式名称
     * @param nodes     要移除样式的节点
     */
    public static void removeStyleClass(String className, Node... nodes) {
        for (Node node : nodes) {
            // removeAll drops every occurrence of the class name, because a style class list may
            // hold duplicates.
            node.getStyleClass().removeAll(className);
        }
    }

    /**
     * 用给定的controller刷新页面
     *
     * @param controllerClass 页面控制器类
     */
    public static void refreshPage(Class<?> controllerClass) {
        Object controller = ControllerManager.getController(controllerClass);
        // Does nothing when no controller is registered under the class with the empty key, or
        // when it is not a TabController. initialize is queued on the FX thread, so this can be
        // called from any thread.
        if (controller instanceof TabController) {
            TabController tabController = (TabController) controller;
            Platform.runLater(tabController::initialize);
        }
    }

    /**
     * tray icon提示
     *
     * @param text 提示文本
     */
    public static void displayMessage(String text) {
        // The tray title comes from a key built from the agent type. If that key is absent,
        // ResourceHelper returns the key string itself as the title.
        AgentMain.getAgentTrayIcon().displayMessage(ResourceHelper.getString("rpa.title." + RPAConfiguration.getAgentType() + ".product.name"), text, TrayIcon.MessageType.INFO);
    }

    /**
     * 在UI线程中执行任务
     */
    public static void runOnUiThread(Runnable runnable) {
        // Running inline when already on the FX thread keeps the work in order with the
        // surrounding code instead of deferring it.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * 通过桌面打开文件
     *
     * @param filePath 打开文件路径
     */
    public static void openOnDesktop(String filePath) {
        // Desktop.open is an AWT call, so it is dispatched on the AWT event thread rather than the
        // FX thread. Failures are only logged and never reach the caller.
        EventQueue.invokeLater(() -> {
            try {
                Desktop.getDesktop().open(CommonFileTool.newFile(filePath));
            } catch (IOException e) {
                LOGGER.error("Failed to open file {}", filePath, e);
            }
        });
    }

    public static String getSelectedDirectory(String initialDir) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        // An empty or nonexistent initial directory is ignored, and the chooser opens at its
        // default location.
        if (StringUtils.isNotEmpty(initialDir) && CommonFileTool.newFile(initialDir).exists()) {
            directoryChooser.setInitialDirectory(CommonFileTool.newFile(initialDir));
        }
        // Blocks until the user chooses. Cancelling returns an empty string rather than null.
        File directoryChosen = directoryChooser.showDialog(StageManager.getCurrentStage());
        if (directoryChosen == null) {
            return "";
        } else {
            return CommonFileTool.getCanonicalPath(directoryChosen);
        }
    }
}
