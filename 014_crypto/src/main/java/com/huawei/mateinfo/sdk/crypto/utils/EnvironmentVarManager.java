/*
 * Holds one process-wide string map of configuration, built eagerly when the class is initialised.
 * The map starts with the MATEINFO_HOME location, then adds entries from cube.crypto.properties on
 * the class path. It then adds security.properties from the directory named by
 * MATEINFO_SEC_CONF_PATH, with later sources overriding earlier ones and @{MATEINFO_HOME} replaced
 * in values. Each lookup compares the custom file's modification time with the one recorded at its
 * last load. If they differ, the file is merged in again, and keys deleted from the file keep
 * their old values.
 */
package com.huawei.mateinfo.sdk.crypto.utils;

import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置信息加载类
 */
public final class EnvironmentVarManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnvironmentVarManager.class.getName());

    /**
     * Created during static initialisation, so the constructor loads the configuration when the
     * class is first used. LOGGER is declared above it, so it is already set when the loading code
     * logs.
     */
    private static final EnvironmentVarManager INSTANCE = new EnvironmentVarManager();

    private static final Object LOCK = new Object();

    private static final String DEFAULT_CONF_FILE = "cube.crypto.properties";

    private static final String CUSTOM_CONF_FILE = "security.properties";

    private static final String MATEINFO_DEFAULT_PATH_WINDOWS = "D:\\mateinfo";

    private static final String MATEINFO_DEFAULT_PATH_LINUX = "/opt/mateinfo";

    private static final String MATEINFO_HOME_PATH_HOLDER = "@{MATEINFO_HOME}";

    private Map<String, String> store;

    /**
     * Modification time of the custom file as of its last load, or 0 before any load; needReload
     * compares the file against it.
     */
    private long customConfigLastModifyTime = 0L;

    private EnvironmentVarManager() {
        initProperties();
    }

    public static EnvironmentVarManager getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> loadConfigItemFromInputStream(InputStream is) throws IOException {
        Map<String, String> result = new ConcurrentHashMap<>();
        Properties prop = new Properties();
        prop.load(is);
        Set<Object> keys = prop.keySet();
        // Resolved once per file read, so a changed system property or environment variable
        // affects only later loads.
        String mateinfoHome = getMateinfoHomePath();
        for (Object key : keys) {
            String value = prop.getProperty((String) key);
            // replace @{MATEINFO_HOME} string
            if (value.contains(MATEINFO_HOME_PATH_HOLDER)) {
                value = value.replace(MATEINFO_HOME_PATH_HOLDER, mateinfoHome);
            }
            result.put((String) key, value);
        }
        return result;
    }

    private void initProperties() {
        Map<String, String> result = new ConcurrentHashMap<>();
        // Put first so that a MATEINFO_HOME entry in either properties file overrides the resolved
        // value.
        result.put("MATEINFO_HOME", getMateinfoHomePath());
        result.putAll(loadDefaultCongfig());
        // The custom file's location is read from result, so it picks up MATEINFO_SEC_CONF_PATH
        // from the default file.
        result.putAll(loadCustomConfig(result));
        store = result;
    }

    private static String getMateinfoHomePath() {
        // Lookup order is the JVM system property, then the environment variable, then an OS
        // default chosen from os.name. An empty value counts as unset at each step.
        String mateinfoHome = System.getProperty("MATEINFO_HOME");
        if (null == mateinfoHome || mateinfoHome.isEmpty()) {
            mateinfoHome = System.getenv("MATEINFO_HOME");
            if (null == mateinfoHome || mateinfoHome.isEmpty()) {
                mateinfoHome = MATEINFO_DEFAULT_PATH_LINUX;
                String arch = System.getProperty("os.name").toLowerCase(Locale.ROOT);
                if (arch.contains("windows")) {
                    mateinfoHome = MATEINFO_DEFAULT_PATH_WINDOWS;
                }
            }
        }
        return mateinfoHome;
    }

    private void refreshProperties() {
        // Merges into the existing map in place rather than rebuilding it. Entries missing from
        // the new file content are never removed.
        Map<String, String> result = store;
        result.putAll(loadCustomConfig(result));
        store = result;
    }

    private Map<String, String> loadCustomConfig(Map<String, String> baseInputMap) {
        Map<String, String> result = new ConcurrentHashMap<>();
        File customFile = getCustomConfigFile(baseInputMap);
        if (customFile.exists()) {
            // Recorded before reading, so a read that fails with an IOException does not trigger
            // another reload until the file changes again.
            customConfigLastModifyTime = customFile.lastModified();
            try (InputStream is = UsFileUtils.getFileInputStream(customFile)) {
                result.putAll(loadConfigItemFromInputStream(is));
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Load properties success![" + CUSTOM_CONF_FILE + "]");
                }
            } catch (IOException e) {
                LOGGER.warn("Load [" + CUSTOM_CONF_FILE + "] error!");
            }
        }
        return result;
    }

    /**
     * The custom config file in MATEINFO_SEC_CONF_PATH; a relative path is resolved against the
     * class path root, so loading and the reload check look at the same file.
     */
    private static File getCustomConfigFile(Map<String, String> config) {
        String filename =
                config.get("MATEINFO_SEC_CONF_PATH") + "/" + CUSTOM_CONF_FILE;
        // 非绝对路径
        if (!filename.startsWith(File.separator) && !filename.contains(":")) {
            URL location = EnvironmentVarManager.class.getClassLoader().getResource("");
            if (null != location) {
                filename = location.getPath() + filename;
            }
        }
        return UsFileUtils.getFile(filename);
    }

    private Map<String, String> loadDefaultCongfig() {
        Map<String, String> result = new ConcurrentHashMap<>();
        // Read by absolute resource name from the class path root. An IOException is logged and
        // leaves the returned map empty.
        try (InputStream is = EnvironmentVarManager.class.getResourceAsStream("/" + DEFAULT_CONF_FILE)) {
            result.putAll(loadConfigItemFromInputStream(is));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Load properties success![" + DEFAULT_CONF_FILE + "]");
            }
        } catch (IOException e) {
            LOGGER.warn("Load [" + DEFAULT_CONF_FILE + "] error!");
        }
        return result;
    }

    /**
     * Writes straight into the live map. A later reload overwrites this key if the custom file
     * defines it.
     */
    public void setEnvironmentValueByName(String key, String value) {
        store.put(key, value);
    }

    /**
     * 根据参数key获取其值value
     *
     * @param envName 需要查询的配置参数的key
     * @return 配置参数对应的值
     */
    public String getEnvironmentValueByName(String envName) {
        // The modification-time check runs without the lock; only the refresh itself is serialised
        // on LOCK.
        if (needReload()) {
            synchronized (LOCK) {
                refreshProperties();
            }
        }
        String value = "";
        if (null != store) {
            // Unknown names return null from the map.
            value = store.get(envName);
        }
        return value;
    }

    private boolean needReload() {
        // Resolves the path from the current store on every call, so a changed
        // MATEINFO_SEC_CONF_PATH points the check at another file. A missing file never triggers a
        // reload.
        File customFile = getCustomConfigFile(store);
        if (customFile.exists()) {
            return customConfigLastModifyTime != customFile.lastModified();
        }
        return false;
    }
}
