/*
 * Loads java.util.Properties either from a file-system path or from a class-path resource, and
 * both routes end in one private loader that reads the stream and closes it. The two value getters
 * wrap these loaders and turn a missing file, a missing key or an empty value into an empty
 * string.
 */
package com.huawei.mateinfo.sdk.security.file.util;

import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供 properties 文件读取的安全操作类
 */
public abstract class PropertiesUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesUtils.class);

    /**
     * Returns null for an empty path, for a file that does not exist, or when the stream cannot be
     * opened. A FileNotFoundException is only logged and leaves is null, so the null check below
     * returns null.
     */
    public static Properties getPropertiesFromFilePath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        InputStream is = null;
        try {
            final File file = CubeFileUtils.INSTANCE.getFile(filePath);
            if (!file.exists()) {
                LOGGER.warn("Properties file not exists: " + filePath);
                return null;
            }
            is = CubeFileUtils.INSTANCE.getFileInputStream(file);
        } catch (FileNotFoundException e) {
            LOGGER.warn("getPropertiesFromFilePath read properties file error!FileNotFoundException" + filePath);
        }
        if (null == is) {
            return null;
        }
        return getPropertiesFromStream(is);
    }

    /**
     * The path goes to Class.getResourceAsStream on classObj. A leading slash therefore means the
     * class-path root, and any other path is taken relative to that class's package.
     */
    public static Properties getPropertiesFromClassPath(String filePath, Class<?> classObj) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Try to get properties from " + filePath);
        }
        InputStream is = classObj.getResourceAsStream(filePath);
        if (is == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn("Can't read properties file: " + filePath);
            }
            return null;
        }
        return getPropertiesFromStream(is);
    }

    /**
     * Returns a Properties object even when loading throws, so the caller cannot tell a failed
     * read from an empty file. The stream is closed in the finally block, so the caller hands it
     * over and must not reuse it.
     */
    private static Properties getPropertiesFromStream(InputStream is) {
        Properties properties = new Properties();
        if (is != null) {
            try {
                // properties的编码只能用iso-8859-1
                properties.load(is);
            } catch (IOException ioe) {
                LOGGER.error("read properties file io exception!");
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOGGER.error("close properties file io exception!");
                }
            }
        }
        return properties;
    }

    public static String getPropertyValueFromFilePath(String filePath, final String key) {
        Properties properties = getPropertiesFromFilePath(filePath);
        if (null == properties) {
            return StringUtils.EMPTY;
        }
        // A key that is absent (getProperty returns null) and a key with an empty value both give
        // StringUtils.EMPTY here.
        String filePathValue = properties.getProperty(key);
        if (StringUtils.isEmpty(filePathValue)) {
            filePathValue = StringUtils.EMPTY;
        }
        return filePathValue;
    }

    public static String getPropertyValueFromClassPath(String classPath, String key) {
        // The resource is looked up relative to PropertiesUtils itself, not to the caller's class,
        // so a relative classPath resolves inside this package.
        Properties properties = getPropertiesFromClassPath(classPath, PropertiesUtils.class);
        if (null == properties) {
            return StringUtils.EMPTY;
        }
        String value = properties.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            value = StringUtils.EMPTY;
        }
        return value;
    }
}
