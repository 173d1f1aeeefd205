/*
 * Holds the GUI resource bundle for the chosen language and formats localized strings from it. At
 * class load, the language comes from the installed configuration when set, or else from the JVM
 * default locale. Chinese defaults map to simplified Chinese and everything else to English.
 * switchLanguage swaps the active bundle to one of two preloaded bundles, updates the JVM default
 * locale, and saves the choice as a short tag when installed.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.agent.i18n.AgentBundleControl;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * 资源多语
 */
public class ResourceHelper {
    public static final String CHINESE = "简体中文";
    public static final String ENGLISH = "English";
    /**
     * Must be filled before getLocale runs. The static block fills it before loading the startup
     * bundle, and initLanguageBundles does not read it.
     */
    private static HashMap<String, String> languageTagMap = new HashMap<>();
    /**
     * Both supported bundles are loaded when the class loads, so a language switch needs no
     * further loading.
     */
    private static Map<String, ResourceBundle> languageBundles = initLanguageBundles();
    private static ResourceBundle resourceBundle;

    /**
     * 初始化语言资源文件
     */
    private static Map<String, ResourceBundle> initLanguageBundles() {
        Map<String, ResourceBundle> bundles = new HashMap<>();
        bundles.put(CHINESE, getBundlesByLocale(Locale.SIMPLIFIED_CHINESE));
        bundles.put(ENGLISH, getBundlesByLocale(Locale.ENGLISH));
        return bundles;
    }

    static {
        languageTagMap.put(CHINESE, "zh");
        languageTagMap.put(ENGLISH, "en");
        // getLocale may change the JVM default locale here as a side effect of reading the saved
        // language.
        resourceBundle = ResourceBundle.getBundle("GUI", getLocale(), AgentBundleControl.getInstance());
    }

    /**
     * 获取语言枚举值缩写值
     *
     * @param language language
     * @return 缩写值
     */
    public static String getLanguageTag(String language) {
        // Returns null for any name other than the two language constants.
        return languageTagMap.get(language);
    }

    /**
     * 支持多语的常规信息统一替换
     *
     * @param key    key
     * @param params params
     * @return String
     */
    public static String getString(String key, Object... params) {
        if (resourceBundle.containsKey(key)) {
            // Params fill MessageFormat placeholders: a template "Failed: {0}" with "timeout"
            // gives "Failed: timeout". A missing key returns the key itself, so callers always get
            // non-null text.
            return MessageFormat.format(resourceBundle.getString(key), params);
        } else {
            return key;
        }
    }

    /**
     * 判断是否有key
     *
     * @param key key
     * @return boolean
     */
    public static boolean containsKey(String key) {
        // Null is answered false here because ResourceBundle.containsKey rejects a null key.
        if (key == null) {
            return false;
        }
        return resourceBundle.containsKey(key);
    }

    /**
     * 获取所有资源文件
     *
     * @return ResourceBundle
     */
    public static ResourceBundle getSourceBundle() {
        return resourceBundle;
    }

    /**
     * 选择对应的语言
     *
     * @return Locale
     */
    private static Locale getLocale() {
        if (InstallManager.isInstalled()) {
            // The config holds the tag written by saveLanguage. "zh" selects simplified Chinese,
            // any other non-empty value selects English, and an empty value leaves the JVM default
            // in place.
            String localeConfig = RPAConfiguration.getString("rpa.agent.gui.language");
            if (StringUtils.equals(languageTagMap.get(CHINESE), localeConfig)) {
                Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            } else if (StringUtils.isNotEmpty(localeConfig)) {
                Locale.setDefault(Locale.ENGLISH);
            }
        }
        // Only the simplified and traditional Chinese constants count as Chinese; every other
        // default locale yields English.
        if (isChineseLocale(Locale.getDefault())) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.ENGLISH;
    }

    /**
     * 获取当前语言
     *
     * @return String
     */
    public static String getCurrentLanguage() {
        // Recomputes the locale from configuration or the default on each call, rather than
        // reading the active bundle, and may update the JVM default locale as getLocale does.
        Locale locale = getLocale();
        if (locale == Locale.SIMPLIFIED_CHINESE) {
            return CHINESE;
        } else {
            return ENGLISH;
        }
    }

    /**
     * 切换语言
     *
     * @param language language
     */
    public static void switchLanguage(String language) {
        if (StringUtils.equals(language, CHINESE)) {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        } else {
            Locale.setDefault(Locale.ENGLISH);
        }
        // Only the two constant names have preloaded bundles, so the language must be CHINESE or
        // ENGLISH.
        resourceBundle = languageBundles.get(language);
        saveLanguage(language);
    }

    /**
     * 写入语言配置，这里的值将于getLocale相对应
     *
     * @param language language
     */
    public static void saveLanguage(String language) {
        if (InstallManager.isInstalled()) {
            // The language is stored as its short tag; for example, ENGLISH saves "en", which
            // getLocale reads back at the next start.
            RPAConfiguration.updateConfig("rpa.agent.gui.language", languageTagMap.get(language));
        }
    }

    /**
     * 是否是中文语言
     *
     * @param locale locale
     * @return boolean
     */
    private static boolean isChineseLocale(Locale locale) {
        return locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.TRADITIONAL_CHINESE;
    }

    private static ResourceBundle getBundlesByLocale(Locale locale) {
        return ResourceBundle.getBundle("GUI", locale, AgentBundleControl.getInstance());
    }
}
