/*
 * Builds Spring MessageSource bundles and caches one per base path. For each path, getBundle scans
 * the classpath for .properties files under mateinfo/i18n/<path>, including subdirectories. It
 * reduces each file name to a module base name by stripping a known locale suffix, then hands
 * those base names to a ReloadableResourceBundleMessageSource. Bundles are built lazily, the first
 * time their path is asked for.
 */
package com.huawei.mateinfo.sdk.common.i18n.config;

import com.google.common.base.MoreObjects;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 国际化初始化配置工具
 */
public class I18nConfigUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(I18nConfigUtils.class);

    /**
     * Keyed by the path given to getBundle; entries are only added, never replaced or removed.
     */
    private static final Map<String, MessageSource> BUNDLE_CACHE = new ConcurrentHashMap<>();

    private static final String CLASSPATH_PREFIX = "classpath:";

    /**
     * Seconds: 1800 seconds is half an hour, so the bundle re-checks its files at most every 30
     * minutes.
     */
    private static final int HALF_AN_HOUR = 1800;

    private I18nConfigUtils() {
    }

    public static MessageSource getBundle() {
        return getBundle("default");
    }

    public static MessageSource getBundle(String baseUrl) {
        // createBundle runs inside computeIfAbsent, so a path is scanned once; if the scan throws,
        // nothing is stored and the next call scans again.
        return BUNDLE_CACHE.computeIfAbsent(baseUrl, I18nConfigUtils::createBundle);
    }

    /**
     * 从classpath下加载所有的国际化配置文件，扫描范围为mateinfo/i18n/{resPath}，后缀为properties
     * 抽象处理国际化内容，如目录为mateinfo/i18n/default/common.properties，
     * 对应各种语言的文件为：common_en.properties、common_fr.properties、common_ja.properties等
     * 具体功能包含:
     * 1. 支持国际化内容按照业务区分
     * 2. 支持国际化内容热更新
     *
     * @return 模块名（国际化文件名，如果common_en.properties、common_fr.properties、common_ja.properties，模块名为common，合法的模块名）列表
     */
    private static Set<String> getModuleNames(String resPath) {
        // Prefers the thread's context class loader and falls back to this class's loader when
        // that is null.
        ClassLoader classLoader =
            MoreObjects.firstNonNull(Thread.currentThread().getContextClassLoader(), I18nConfigUtils.class.getClassLoader());
        PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver(classLoader);
        String bundlePath = "mateinfo/i18n/" + resPath;
        String resPattern = "classpath*:" + bundlePath + "/**/*.properties";

        Set<String> moduleNames;
        try {
            Resource[] resources = resourcePatternResolver.getResources(resPattern);
            moduleNames = generateModules(resources, bundlePath);
        } catch (IOException e) {
            LOGGER.error("Load Config file failed, path={}", resPattern, e);
            throw new MateInfoRuntimeException("Load Config file failed. ", e);
        }
        LOGGER.error("i18n modules: {} valid", moduleNames);
        return moduleNames;
    }

    /**
     * 初始化国际化文件
     */
    private static MessageSource createBundle(String baseUrl) {
        ReloadableResourceBundleMessageSource messageBundle = new ReloadableResourceBundleMessageSource();
        Set<String> moduleNames = getModuleNames(baseUrl);
        messageBundle.setBasenames(moduleNames.toArray(new String[0]));
        messageBundle.setDefaultEncoding("UTF-8");
        messageBundle.setCacheSeconds(HALF_AN_HOUR);
        return messageBundle;
    }

    /**
     * 数据转换
     */
    private static Set<String> generateModules(Resource[] resources, String bundlePath) {
        Set<String> moduleNames = new HashSet<>();
        for (Resource resource : resources) {
            try {
                URL url = resource.getURL();
                String path = url.getPath();
                // Cuts the URL path to begin at the bundle folder, e.g.
                // "/x.jar!/mateinfo/i18n/default/sub/common_en.properties" becomes
                // "mateinfo/i18n/default/sub/common_en.properties".
                path = path.substring(path.indexOf(bundlePath));
                String filename = resource.getFilename();
                if (StringUtils.isEmpty(path) || StringUtils.isEmpty(filename)) {
                    continue;
                }
                // Continuing the example, this leaves "mateinfo/i18n/default/sub/" and the next
                // line gives "common_en".
                path = path.substring(0, path.lastIndexOf(filename));
                filename = filename.substring(0, filename.lastIndexOf('.'));
                String moduleName = validModuleName(filename);
                if (!StringUtils.isEmpty(moduleName)) {
                    // The set merges common.properties, common_en and common_fr into one entry,
                    // e.g. "classpath:mateinfo/i18n/default/sub/common".
                    moduleNames.add(CLASSPATH_PREFIX + path + moduleName);
                }
            } catch (IOException e) {
                // A resource whose URL cannot be read is skipped and the rest are still processed.
                LOGGER.debug("loop exception: ", e);
            }
        }
        return moduleNames;
    }

    /**
     * 去掉文件名中的区域后缀得到模块名；含下划线但后缀不是已知区域时返回空串
     */
    private static String validModuleName(String name) {
        Locale[] ls = Locale.getAvailableLocales();
        // A name with no underscore is taken as a module name unchanged, e.g. "common".
        if (!StringUtils.contains(name, "_")) {
            return name;
        }
        // Returns on the first available locale whose "_" + toString() ends the name, e.g.
        // "common_en" matches "_en" and yields "common".
        for (Locale locale : ls) {
            String prefix = "_" + locale.toString();
            if (StringUtils.endsWith(name, prefix)) {
                return StringUtils.substring(name, 0, name.length() - prefix.length());
            }
        }
        // An underscored name with no locale suffix, e.g. "my_module", gives "" and
        // generateModules drops it.
        return "";
    }
}
