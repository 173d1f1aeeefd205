package com.huawei.mateinfo.sdk.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.log.plugin.MateinfoLogCounterAppender;
import com.huawei.mateinfo.sdk.common.log.utils.LogConfigUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.yaml.YamlConfiguration;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.env.StandardEnvironment;

/**
 * The generated log4j2.yaml is a configuration log4j loads.
 */
public class LogConfigUtilsTest {
    @Test
    public void generatedConfigurationLoadsInLog4j(@TempDir Path logFolder) throws Exception {
        // The environment must exist before createConfiguration reads its properties.
        MateInfoEnv.getInstance().setEnvironment(new StandardEnvironment());
        // The file is written to a fixed path, so the finally block removes it even when an
        // assertion fails.
        File file = new File(LogConfigUtils.LOG_CONFIG_PATH);
        try {
            LogConfigUtils.generateConfigFile(LogConfigUtils.createConfiguration(logFolder.toString()));
            assertTrue(file.isFile());

            // A separate LoggerContext keeps the loaded configuration away from the logging the
            // test itself uses.
            LoggerContext context = new LoggerContext("log-config-test");
            YamlConfiguration configuration = new YamlConfiguration(context,
                new ConfigurationSource(Files.newInputStream(file.toPath()), file));
            // initialize builds the appenders from the parsed YAML, and start starts them. The
            // lookups below need both.
            configuration.initialize();
            configuration.start();
            try {
                Appender rolling = configuration.getAppender("ROLLING_FILE");
                assertTrue(rolling instanceof RollingFileAppender);
                // With a bare StandardEnvironment, the log file is default_name.log in the given
                // folder.
                assertEquals(logFolder.resolve("default_name.log").toString(),
                    ((RollingFileAppender) rolling).getFileName());
                assertTrue(configuration.getAppender("MateinfoLogCounterAppender") instanceof MateinfoLogCounterAppender);
                assertEquals(Level.WARN, configuration.getRootLogger().getLevel());
                // %mateinfo_msg resolves to the message.
                String line = rolling.getLayout().toSerializable(Log4jLogEvent.newBuilder()
                    .setLevel(Level.ERROR).setMessage(new SimpleMessage("hello")).build()).toString();
                // trim drops the line separator the pattern ends with.
                assertTrue(line.trim().endsWith("] hello"), line);
            } finally {
                // Stopping releases the rolling file in the temporary folder before JUnit deletes
                // it.
                configuration.stop();
            }
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }
}
