package com.huawei.mateinfo.ipa.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads properties files.
 */
public final class PropertiesUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesUtil.class);

    private PropertiesUtil() {
    }

    /**
     * Loads a properties file (UTF-8).
     *
     * @param file properties file
     * @return its properties; empty when the file does not exist or cannot be read
     */
    public static Properties load(File file) {
        Properties properties = new Properties();
        // isFile also turns away directories.
        if (file == null || !file.isFile()) {
            LOGGER.warn("Properties file does not exist.");
            return properties;
        }
        // A UTF-8 reader, since Properties.load on a stream reads ISO-8859-1; both resources close
        // in reverse order.
        try (InputStream in = CommonFileTool.openFileInputStream(file);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // The result may still hold the entries read before the failure.
            LOGGER.error("Failed to load properties file.", e);
        }
        return properties;
    }
}
