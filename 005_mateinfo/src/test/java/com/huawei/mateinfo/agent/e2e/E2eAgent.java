package com.huawei.mateinfo.agent.e2e;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.AgentMain;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.controller.procedure.RunningTaskListController;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Assumptions;

/**
 * The agent as a user starts it, once per JVM: an executor install laid out from the install
 * package (src/package) with the robot stand-in's Robot.zip (stubs/robot), installed by the
 * installer's InstallManager, then AgentMain's start on the display (tray icon, context, main
 * window, local web service). Without a display and a system tray the tests that need it are skipped.
 */
public final class E2eAgent {
    private static boolean started;

    private E2eAgent() {
    }

    public static synchronized void start() throws Exception {
        // Checked before the started flag, so every caller on a headless machine is skipped, not
        // just the first.
        Assumptions.assumeTrue(!GraphicsEnvironment.isHeadless() && SystemTray.isSupported(),
            "needs a display with a system tray");
        // Everything below runs once per JVM; Platform.startup throws if the JavaFX toolkit is
        // already running.
        if (started) {
            return;
        }
        File installDir = new File(InstallPaths.INSTALL_DIR);
        FileUtils.deleteDirectory(installDir);
        FileUtils.deleteDirectory(new File(UserPaths.RPA_CONFIG_DIR));
        FileUtils.copyDirectory(new File("src/package"), installDir);
        CommonFileTool.zip(new File("../stubs/robot/src/main/robot").getCanonicalPath(), InstallPaths.ROBOT_ZIP_PATH,
            false, false);

        // the installer: its window (where it reports progress), then an executor install in place, as on Linux
        Platform.startup(() -> { });
        // The install stage must exist before InstallManager.install, which reports its progress
        // there.
        onFx(() -> {
            StageManager.getInstallStage().init();
            return null;
        });
        InstallManager.install(AgentType.EXECUTOR.getKey(), "");
        // the language chosen in the installer's first dialog
        ResourceHelper.switchLanguage(ResourceHelper.ENGLISH);

        onFx(() -> {
            AgentMain.executeStart();
            return null;
        });
        // Start is done once both controllers are registered, meaning the main window has loaded;
        // this waits up to 60 s.
        waitFor(() -> ControllerManager.getController(ProcedureManagerController.class) != null
            && ControllerManager.getController(RunningTaskListController.class) != null, 60);
        // Set only after every step has succeeded.
        started = true;
    }

    /**
     * Runs on the JavaFX thread and returns the result.
     */
    public static <T> T onFx(Supplier<T> action) throws Exception {
        // Must not be called on the JavaFX thread itself: runLater could not run while get blocks,
        // and the call would time out after 30 s.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.get());
            } catch (Throwable e) {
                // Throwable, so an Error in the action also reaches the caller, as an
                // ExecutionException, instead of leaving get to time out.
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Rows of the main window's running-task list for a task uid (a local run's uid is empty).
     */
    public static int runningTaskRows(String taskUid) {
        try {
            return onFx(() -> rows(StageManager.getMainStage().getScene().getRoot(), taskUid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int rows(Node node, String taskUid) {
        // Counts every node in the tree whose user data equals the uid. A node with no user data
        // never matches.
        int found = taskUid.equals(node.getUserData()) ? 1 : 0;
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                found += rows(child, taskUid);
            }
        }
        return found;
    }

    /**
     * Waits until the condition holds, failing after the given seconds.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Long arithmetic keeps large values from overflowing int; for example, 60 s gives 60000
        // ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the deadline, so one that already holds returns at once.
        // With 200 ms polling, a failure can come up to about 200 ms after the deadline.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            Thread.sleep(200);
        }
    }
}
