package com.huawei.mateinfo.agent.gui;

import com.huawei.mateinfo.agent.config.AgentConfiguration;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.common.StageManager;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.ipa.common.agent.AgentType;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Shared state of the GUI tests (one JVM, see the gui-tests run in the pom): the JavaFX toolkit, an
 * installation made once by the installer's own code from the package layout in src/package into
 * a target directory, and the agent's Spring context as AgentMain builds it.
 */
final class GuiTestSupport {
    /** Directory the installer copies the installed files to. */
    static final File TARGET_DIR = new File(InstallPaths.INSTALL_DIR + "-installed");

    /**
     * Read and written only inside the synchronized install, so concurrent callers install once.
     */
    private static boolean installed;

    private GuiTestSupport() {
    }

    /**
     * Runs the task on the JavaFX thread and returns its result, starting the toolkit on first use.
     */
    static <T> T onFx(Callable<T> task) throws Exception {
        // Called on every run. After the first run, startFx only catches the toolkit's "already
        // started" exception.
        startFx();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Throwable is caught so that failed assertions inside the task reach the caller
                // through get. Without the catch, the future never completes and the caller waits
                // out the 60 seconds.
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Bounds a hung FX task to 60 seconds instead of blocking the test run.
        return result.get(60, TimeUnit.SECONDS);
    }

    private static synchronized void startFx() throws Exception {
        try {
            CompletableFuture<Void> started = new CompletableFuture<>();
            Platform.startup(() -> started.complete(null));
            started.get(30, TimeUnit.SECONDS);
            // Without this, closing the last window would end the toolkit, which Platform.startup
            // cannot bring back for later tests.
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already running
        }
    }

    /**
     * Installs the agent once: the package files go to agent.home (as the installer finds them),
     * the installer window is loaded (InstallManager reports its progress there) and
     * InstallManager.install lays out the target directory and the user configuration.
     */
    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        // Clears user config, agent home and target left by earlier runs, so the installer starts
        // from the bare package.
        FileUtils.deleteDirectory(new File(UserPaths.RPA_CONFIG_DIR));
        FileUtils.deleteDirectory(new File(InstallPaths.INSTALL_DIR));
        FileUtils.deleteDirectory(TARGET_DIR);
        FileUtils.copyDirectory(new File("src/package"), new File(InstallPaths.INSTALL_DIR));
        onFx(() -> {
            // The install stage must exist before InstallManager.install, which reports its
            // progress to that window.
            StageManager.getInstallStage().init();
            return null;
        });
        InstallManager.install(AgentType.EXECUTOR.getKey(), TARGET_DIR.getPath());
        // the language chosen in the installer's first dialog (not shown here)
        ResourceHelper.switchLanguage(ResourceHelper.ENGLISH);
        installed = true;
    }

    /**
     * The installed agent with its Spring context, as AgentMain starts it.
     */
    static synchronized void startAgentContext() throws Exception {
        install();
        // The context is created once and reused by every later test. It is made only after
        // install has laid out the files.
        if (AgentApplicationStarter.getContext() == null) {
            AgentApplicationStarter.setContext(new AnnotationConfigApplicationContext(AgentConfiguration.class));
        }
    }
}
