package com.huawei.mateinfo.agent.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * The install flow lays out a target directory from the install package.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class InstallTest {
    @Test
    void installLaysOutTargetDirectoryFromThePackage() throws Exception {
        GuiTestSupport.install();
        File target = GuiTestSupport.TARGET_DIR;
        assertTrue(new File(target, "agent.sh").isFile());
        // install.sh stays in the package. The target holds agent.sh but not the installer script.
        assertFalse(new File(target, "install.sh").exists());
        assertTrue(new File(target, "bin/get_pids.sh").isFile());
        assertTrue(new File(target, "agent/config/version.properties").isFile());
        assertTrue(new File(target, "agent/config/https/https.keystore").isFile());
        assertTrue(new File(target, "agent/config/agent.properties").isFile());
        // The user configuration is written outside the target directory.
        assertTrue(new File(UserPaths.AGENT_CONFIG_FILE).isFile());
        assertTrue(RPAConfiguration.isExecutor());
        // The recorded boot path is exactly the target path handed to InstallManager.install.
        assertEquals(target.getPath(), RPAConfiguration.getString("rpa.agent.boot.path"));
    }
}
