package com.huawei.mateinfo.agent;

import com.huawei.mateinfo.agent.config.AgentConfiguration;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The agent's context as AgentMain builds it, once per JVM, on the temporary install and user
 * directories the build passes as agent.home and user.home (fresh on each run).
 */
public final class TestContext {
    private static AnnotationConfigApplicationContext context;

    private TestContext() {
    }

    /**
     * Synchronized, so test classes sharing the JVM build only one context.
     */
    public static synchronized AnnotationConfigApplicationContext get() throws Exception {
        if (context == null) {
            // Both trees are removed before anything is created, so no data from a previous run is
            // left.
            FileUtils.deleteDirectory(new File(UserPaths.RPA_CONFIG_DIR));
            FileUtils.deleteDirectory(new File(InstallPaths.INSTALL_DIR));
            // The encryption root is set up before the context that uses it is built.
            SecureFacade.initialOrRotate(InstallPaths.AGENT_ENCRYPT_ROOT_DIR);
            Files.createDirectories(Paths.get(UserPaths.AGENT_CONFIG_DIR));
            // createFile throws if the file exists; this only runs while context is still null.
            Files.createFile(Paths.get(UserPaths.AGENT_CONFIG_FILE));
            // Assigned last: if a step above throws, context stays null and the next call starts
            // over.
            context = new AnnotationConfigApplicationContext(AgentConfiguration.class);
        }
        return context;
    }
}
