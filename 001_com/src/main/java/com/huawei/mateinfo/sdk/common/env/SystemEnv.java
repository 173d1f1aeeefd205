package com.huawei.mateinfo.sdk.common.env;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.configuration2.MapConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * 系统环境封装类，这里直接通过包装CompositeConfiguration来设置环境配置
 */
@CommonAPI
public final class SystemEnv implements PropertyResolver {
    /**
     * GDE在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_HOME = "MATEINFO_HOME";

    /**
     * GDE服务功能日志在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_LOG_PATH = "MATEINFO_LOG_PATH";

    /**
     * GDE服务配置信息在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_CONF_PATH = "MATEINFO_CONF_PATH";

    /**
     * GDE服务安全配置信息在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_SEC_CONF_PATH = "MATEINFO_SEC_CONF_PATH";

    /**
     * GDE服务吊销列表信息在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_CRL_LIST_PATH = "MATEINFO_CRT_LIST_PATH";

    /**
     * GDE文件存储路径在环境变量中的所在的系统路径
     */
    public static final String ENV_MATEINFO_FILE_PATH = "MATEINFO_FILE_PATH";

    /**
     * Windows 启动的默认路径
     */
    private static final String MATEINFO_DEFAULT_PATH_WINDOWS = "D:\\mateinfo";

    /**
     * Linux 启动的默认路径
     */
    private static final String MATEINFO_DEFAULT_PATH_LINUX = "/opt/mateinfo";

    /**
     * 系统环境的单例对象
     */
    private static final Supplier<SystemEnv> INSTANCE = Suppliers.memoize(SystemEnv::new);

    /**
     * 配置信息源
     */
    protected final CompositeConfiguration delegate;

    private SystemEnv() {
        // 1. 系统属性和环境变量
        this.delegate = new CompositeConfiguration();
        // Sources are searched in the order added, so system properties override environment
        // variables and both override the defaults below.
        delegate.addConfiguration(new SystemConfiguration());
        delegate.addConfiguration(new EnvironmentConfiguration());

        // 2. 设置相关默认值
        Map<String, String> defaultConfig = new HashMap<>();
        String mateinfoHome;
        // An explicit MATEINFO_HOME is used as the home; otherwise the Windows path is used when the
        // OS name contains "windows", and the Linux path in all other cases.
        if (delegate.containsKey(ENV_MATEINFO_HOME)) {
            mateinfoHome = delegate.getString(ENV_MATEINFO_HOME);
        } else if (StringUtils.containsIgnoreCase(System.getProperty("os.name"),
            "windows")) {
            mateinfoHome = MATEINFO_DEFAULT_PATH_WINDOWS;
        } else {
            mateinfoHome = MATEINFO_DEFAULT_PATH_LINUX;
        }

        // 3. 设置GDE所在的系统环境默认值，优先级低于系统属性和环境变量
        defaultConfig.put(ENV_MATEINFO_HOME, mateinfoHome);
        // Derived from the chosen home, e.g. on Linux "/opt/mateinfo/logs"; an explicit
        // MATEINFO_HOME moves these defaults as well.
        defaultConfig.put(ENV_MATEINFO_LOG_PATH, mateinfoHome + File.separator + "logs");
        defaultConfig.put(ENV_MATEINFO_CONF_PATH, mateinfoHome + File.separator + "conf");
        defaultConfig.put(ENV_MATEINFO_FILE_PATH, mateinfoHome + File.separator + "file");
        defaultConfig.put(ENV_MATEINFO_SEC_CONF_PATH,
            mateinfoHome + File.separator + "conf" + File.separator + "security");
        // This default does not depend on the home directory.
        defaultConfig.put(ENV_MATEINFO_CRL_LIST_PATH, "/opt/adc-secret" + File.separator + "xms-crl");
        // Added last, so it has the lowest priority.
        delegate.addConfiguration(new MapConfiguration(defaultConfig));
    }

    public static SystemEnv getInstance() {
        return INSTANCE.get();
    }

    /**
     * 返回是否是Linux标准环境
     *
     * @return 是否是标准环境
     */
    public boolean isStandardEnvironment() {
        // Every call reads the OS name again; only names containing "linux" count.
        return System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("linux");
    }

    /**
     * 检测环境配置文件中是否包含某些属性
     *
     * @param key 属性key值
     * @return 属性是否存在
     */
    @Override
    public boolean containsProperty(String key) {
        return delegate.containsKey(key);
    }

    /**
     * 获取环境配置文件中某个属性的值。没有则返回null
     *
     * @param key 属性key值
     */
    @Override
    public String getProperty(String key) {
        return delegate.getString(key);
    }

    /**
     * 获取环境配置文件中某个属性的值。没有则返回缺省值
     *
     * @param key          属性key值
     * @param defaultValue 默认值
     * @return 属性的值，没有则为默认值
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        return delegate.getString(key, defaultValue);
    }

    /**
     * 获取某个属性的类型指定。没有则返回null
     *
     * @param key        属性key值
     * @param targetType 属性类型
     * @param <T>        属性类
     * @return 属性的值，可能为null
     */
    @Override
    public <T> T getProperty(String key, Class<T> targetType) {
        return delegate.get(targetType, key);
    }

    /**
     * 获取某个属性的类型指定。没有则返回默认值
     *
     * @param key          属性key值
     * @param targetType   属性类型
     * @param <T>          属性类
     * @param defaultValue 默认值
     * @return 属性的值，没有则为默认值
     */
    @Override
    public <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
        return delegate.get(targetType, key, defaultValue);
    }
}
