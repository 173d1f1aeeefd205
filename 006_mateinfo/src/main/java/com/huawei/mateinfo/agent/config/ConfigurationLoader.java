/*
 * Loads a Java properties file from a filesystem path into a Properties object. The path is first
 * normalised through CommonFileTool, and any result containing a parent-directory segment is
 * rejected.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认文件加载类
 *
 */
public abstract class ConfigurationLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationLoader.class);

    /**
     * 加载文件
     *
     * @param path path
     * @return 结果
     */
    public static Properties loadConfigFile(String path) {
        // A null or empty path returns an empty Properties without touching the filesystem.
        Properties props = new Properties();
        if (StringUtils.isEmpty(path)) {
            return props;
        }

        String securePath = null;
        securePath = CommonFileTool.getValidPath(path);
        // Newlines are removed before the ".." check, so the check sees the exact string that will
        // be opened.
        securePath = securePath.replace("\n", "");
        if (securePath.contains("..")) {
            LOGGER.error("We could not find the config file in the classpath. path illegal");
            throw new IllegalArgumentException("We could not find the config file in the classpath. path illegal");
        }
        // try-with-resources closes the stream on every path. An IOException becomes an
        // AgentRuntimeException, and the original cause is kept only in the log.
        try (InputStream in = CommonFileTool.openFileInputStream(CommonFileTool.newFile(securePath))) {
            props.load(in);
        } catch (IOException e) {
            LOGGER.error("Error happened when load the config file.", e);
            throw new AgentRuntimeException("Error happened when load the config file.");
        }
        return props;
    }
}
