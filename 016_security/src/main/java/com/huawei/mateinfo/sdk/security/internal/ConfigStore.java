/*
 * Serves string settings from a properties file on the classpath, read once at class load, merged
 * with an optional custom properties file whose path is one of those default settings. Each
 * getValue call first runs loadConfig. loadConfig rebuilds the merged map under a lock only when
 * the custom file exists and its modification time differs from the recorded one, then swaps the
 * new map into store.
 */
package com.huawei.mateinfo.sdk.security.internal;

import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置存储类
 * 
 */
public class ConfigStore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigStore.class);
    
    private static final Object lock = new Object();
    
    private ConfigStore()
    {
    }
    
    /**
     * Initialized after LOGGER because static fields are set in textual order and
     * loadDefaultConfig logs on failure; if that load fails, the defaults are an empty map.
     */
    private static final Map<String, String> DEFAULT_STORE = loadDefaultConfig();
    
    /**
     * 自定义配置文件上次修改时间
     */
    private static long customConfigLastModifyTime = 0;
    
    /**
     * 加载自定义配置文件
     */
    private static void loadConfig() {
        // The custom path is read only from the defaults, so the custom file cannot change where
        // it is loaded from.
        String customFilePath = DEFAULT_STORE.get(CubeConstant.CUSTOM_TRUSTWORTHY_CONF_PATH_ITEM);
        File file = CubeFileUtils.INSTANCE.getFile(customFilePath);
        //判断文件是否存在 不存在就直接返回默认配置文件
        if(!file.exists()) {
            // A missing file leaves store unchanged, and it may still hold values merged from an
            // earlier custom file.
            return;
        }
        // Inside the lock the file's existence is checked again together with its modification
        // time, so callers that arrive together rebuild at most once per change.
        synchronized (lock) {
            //判断文件是否存在并且文件有过修改 防止配置文件还更新频繁加载
            if(file.exists() && customConfigLastModifyTime != file.lastModified()) {
                Map<String, String> result = new ConcurrentHashMap<>();
                // Defaults go in first and custom values overwrite them, so a default
                // CERT_LOG_PERIOD=a plus a custom CERT_LOG_PERIOD=b yields b.
                result.putAll(DEFAULT_STORE);
                result.putAll(loadCustomConfig(customFilePath));
                //覆盖原数据
                store = result;
                // Recorded even when the custom read failed and gave an empty map, so the file is
                // read again only after its modification time changes.
                customConfigLastModifyTime = file.lastModified();
            }
            if(null == store || store.isEmpty()) {
                store = DEFAULT_STORE;
            }
        }
    }
    
    /**
     * 当前存储的配置参数
     */
    private static Map<String, String> store = DEFAULT_STORE;
    
    /**
     * 加载自定义配置文件
     * @return 配置Map
     */
    private static Map<String, String> loadCustomConfig(String customFilePath)
    {
        try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(customFilePath))
        {
            return loadConfigItemFromInputStream(is);
        }
        catch (IOException e)
        {
            LOGGER.info("load custom config file failed");
            return new ConcurrentHashMap<>();
        }
    }
    
    private static Map<String, String> loadDefaultConfig()
    {
        try (InputStream is = ConfigStore.class.getResourceAsStream("/" + CubeConstant.CONFIG_FILE))
        {
            return loadConfigItemFromInputStream(is);
        }
        catch (IOException e)
        {
            LOGGER.error("load default config file failed");
            return new HashMap<>();
        }
    }
    
    private static Map<String, String> loadConfigItemFromInputStream(InputStream is)
            throws IOException
    {
        Map<String, String> result = new ConcurrentHashMap<>();
        Properties prop = new Properties();
        prop.load(is);
        
        Set<Object> keys = prop.keySet();
        for (Object key : keys)
        {
            if (key instanceof String)
            {
                result.put((String)key, prop.getProperty((String)key));
            }
        }
        return result;
    }
    
    /**
     * 根据key获取配置参数值
     * 
     * @param key 配置参数key
     * @return 配置参数值
     */
    public static String getValue(String key)
    {
        //加载配置文件之前 判断文件是否存在 是否被修改
        loadConfig();
        return store.get(key);
    }
}
