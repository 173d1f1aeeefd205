package com.huawei.us.common.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the security library, read once from the classpath file {@value #CONFIG_FILE}.
 */
public final class SystemConfigUtil {
    /**
     * Name of the classpath properties file holding the settings.
     */
    public static final String CONFIG_FILE = "us-common-config.properties";

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemConfigUtil.class);

    /**
     * Read once at class initialisation; later changes to the file are not seen.
     */
    private static final Properties PROPERTIES = load();

    private SystemConfigUtil() {
    }

    /**
     * Returns the setting of the given name.
     *
     * @param key setting name
     * @param defaultValue value returned when the setting is missing or blank
     * @return the setting's value, or defaultValue
     */
    public static String getStringValueByName(String key, String defaultValue) {
        String value = PROPERTIES.getProperty(key);
        // Blank counts as missing, so a line "key=" in the file gives the default.
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = SystemConfigUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            // A missing or unreadable file does not fail class initialisation; lookups fall back
            // to their defaults.
            if (in == null) {
                LOGGER.warn("{} not found on the classpath, defaults apply.", CONFIG_FILE);
            } else {
                properties.load(in);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read {}, defaults apply.", CONFIG_FILE, e);
        }
        return properties;
    }
}
