package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.i18n.I18nMessageHelper;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.common.MessageSourceHolder;
import com.huawei.mateinfo.ipa.common.service.encrypt.EncryptUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;

/**
 * The agent context starts on a temporary install directory with its database and scheduler, and
 * the beans other parts look up are there.
 */
class AgentContextTest {
    @Test
    void contextStartsWithDatabaseSchedulerAndLookedUpBeans() throws Exception {
        TestContext.get();
        assertTrue(new File(InstallPaths.DB_DIR_PATH, "agent.mv.db").exists());
        assertTrue(ClientBeanFactory.getBean(Scheduler.class).isStarted());
        assertEquals("no.such.key", I18nMessageHelper.getInstance().getString("no.such.key"));
        assertEquals("no.such.key", MessageSourceHolder.getDefaultLocale("no.such.key"));
        String cipher = EncryptUtils.getInstance().encrypt("secret-1");
        assertNotEquals("secret-1", cipher);
        assertEquals("secret-1", EncryptUtils.getInstance().decrypt(cipher));
    }

    @Test
    void auditLogWritesAnEntry() throws Exception {
        AuditLogService.log("Test operation", "target-1", "some\ndetail", "Success");
        List<String> lines = Files.readAllLines(Paths.get(InstallPaths.LOGS_PATH, AuditLogService.AUDIT_FILE_NAME),
            StandardCharsets.UTF_8);
        assertTrue(lines.get(lines.size() - 1).endsWith("| Test operation | target-1 | some detail | Success"));
    }
}
