/*
 * Builds a log4j2 YAML configuration in memory, writes it at a path derived from the classpath
 * root, and makes the running Log4j context load it. createConfiguration assembles the object tree
 * from the yamlpojo classes for a log folder that getLogFolder can supply. generateConfigFile
 * serializes that tree to LOG_CONFIG_PATH, and refreshConfig points the current LoggerContext at
 * that same path and reconfigures. refreshConfig only has an effect once the file exists, so
 * writing must come before refreshing.
 */
package com.huawei.mateinfo.sdk.common.log.utils;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.env.SystemEnv;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.AppenderRef;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Appenders;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Configuration;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.DefaultRolloverStrategy;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Loggers;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.PatternLayout;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Policies;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.PosixViewAttribute;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Properties;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Property;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.RollingFile;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.Root;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.SizeBasedTriggeringPolicy;
import com.huawei.mateinfo.sdk.common.log.yamlpojo.TimeBasedTriggeringPolicy;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * log config utils
 */
public class LogConfigUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogConfigUtils.class);
    /**
     * Resolved once when the class loads, from the classpath root URL; uriDecode turns escapes
     * back into characters, so a root of /srv/my%20app/classes/ becomes /srv/my app/classes/
     * before the file name is appended.
     */
    public static final String LOG_CONFIG_PATH = org.springframework.util.StringUtils.uriDecode(
        LogConfigUtils.class.getClassLoader().getResource("").getPath(), StandardCharsets.UTF_8) + File.separator
        + "log4j2.yaml";
    private static final String MATEINFO_LOG_SUB_PATH = "app";

    /**
     * refresh log4j config
     */
    public static void refreshConfig() {
        File file = UsFileUtils.getFile(LOG_CONFIG_PATH);
        // When the file is missing, the current configuration stays in force and only a warning is
        // logged.
        if (file.exists()) {
            // The cast requires Log4j core as the logging implementation; setting the location
            // before reconfigure makes the reload read this file.
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.setConfigLocation(file.toURI());
            context.reconfigure();
        } else {
            LOGGER.warn("log4j2.yaml does not exist ");
        }
    }

    /**
     * create configuration
     *
     * @param logFolder log home
     * @return configuration
     */
    public static Configuration createConfiguration(String logFolder) {
        Properties properties = new Properties();
        // Delete.basePath refers to ${logPath}, so this property name must match that placeholder.
        Property property = new Property("logPath", logFolder);
        properties.getProperty().add(property);
        properties.getProperty().add(new Property("serviceName", MateInfoEnv.getInstance().getServiceName()));

        Appenders appenders = new Appenders();
        RollingFile rollingFile = new RollingFile();
        Policies policies = new Policies();
        policies.setSizeBasedTriggeringPolicy(new SizeBasedTriggeringPolicy());
        policies.setTimebasedtriggeringpolicy(new TimeBasedTriggeringPolicy());
        rollingFile.setPolicies(policies);
        DefaultRolloverStrategy defaultRolloverStrategy = new DefaultRolloverStrategy();
        defaultRolloverStrategy.setPosixViewAttribute(new PosixViewAttribute());
        rollingFile.setDefaultRolloverStrategy(defaultRolloverStrategy);
        rollingFile.setCubePatternLayout(new PatternLayout());
        appenders.getRollingFile().add(rollingFile);

        Loggers loggers = new Loggers();
        Root root = new Root();
        // Events below WARN are filtered at the root, so neither referenced appender, including
        // the counter, sees them.
        root.setLevel("WARN");
        // References are resolved by name, so these strings must equal the names the appenders
        // carry in the written configuration.
        root.getAppenderRef().add(new AppenderRef("ROLLING_FILE"));
        root.getAppenderRef().add(new AppenderRef("MateinfoLogCounterAppender"));
        loggers.setRoot(root);
        // This raises one logger to error, so its warnings are dropped even though the root passes
        // WARN.
        loggers.getLogger()
            .add(new com.huawei.mateinfo.sdk.common.log.yamlpojo.Logger(
                "org.apache.http.client.protocol.ResponseProcessCookies", "error"));

        Configuration configuration = new Configuration();
        configuration.setProperties(properties);
        configuration.setAppenders(appenders);
        configuration.setLoggers(loggers);
        return configuration;
    }

    /**
     * generate config file
     *
     * @param configuration log4j2 config
     */
    public static void generateConfigFile(Configuration configuration) {
        // These tags are written for the three classes in place of tags derived from their class
        // names.
        Representer representer = new Representer();
        representer.addClassTag(Properties.class, new Tag("!!properties"));
        representer.addClassTag(Appenders.class, new Tag("!!appenders"));
        representer.addClassTag(Loggers.class, new Tag("!!loggers"));
        Yaml yaml = new Yaml(new SafeConstructor(), representer);

        // Insertion order is kept, so the YAML lists status, packages, properties, appenders and
        // loggers in this order.
        Map<String, Object> configMap = new LinkedHashMap<>();
        configMap.put("status", configuration.getStatus());
        configMap.put("packages", configuration.getPackages());
        configMap.put("properties", configuration.getProperties());
        configMap.put("appenders", configuration.getAppenders());
        configMap.put("loggers", configuration.getLoggers());
        // There is a single top-level key, so HashMap ordering does not matter here.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("configuration", configMap);
        // The writer is closed even when dumping fails; any failure, including opening the stream,
        // is rethrown unchecked with its cause.
        try (OutputStreamWriter fw = new OutputStreamWriter(UsFileUtils.getFileOutputStream(LOG_CONFIG_PATH),
            StandardCharsets.UTF_8)) {
            yaml.dump(resultMap, fw);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("failed to created log4j2.yaml", e);
        }
    }

    /**
     * get log path
     *
     * @return log folder
     */
    public static String getLogFolder() {
        String logPath = SystemEnv.getInstance().getProperty("MATEINFO_LOG_PATH");
        // A non-blank MATEINFO_LOG_PATH gets the app subfolder appended, so /data/logs becomes
        // /data/logs/app where the separator is /. A blank or absent value falls back to the fixed
        // path.
        if (StringUtils.isNotBlank(logPath)) {
            logPath = logPath + File.separator + MATEINFO_LOG_SUB_PATH;
        } else {
            logPath = "/opt/mateinfo/logs/app";
        }
        return logPath;
    }
}
