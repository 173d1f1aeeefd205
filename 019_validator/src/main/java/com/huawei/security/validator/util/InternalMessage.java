/*
 * Holds one static ResourceBundle of validator messages, shared by the whole process, and looks
 * message keys up in it. setLocaleValue should be called first, because each init overload reads
 * the stored locale to choose the file; the no-argument init loads it through the standard bundle
 * lookup, the two-argument init tries bundle lookups, several class loaders and then files under
 * the web application's WEB-INF/classes, and init(String) reads a properties file by base path.
 * getMessage returns the bundle text for a key, optionally filled with MessageFormat, and falls
 * back to the key itself when no bundle or entry exists.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

/**
 * 国际化解析类
 * 用于获取指定资源文件中的国际化语句
 */
public final class InternalMessage {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Guards only the file fallback in init(ClassLoader, String), so just one thread at a time
     * loads a bundle from disk or stream.
     */
    private static final Object LOCK = new Object();

    private static final String PROPERTY_KEY = ".properties";

    /**
     * volatile so that a bundle loaded by one thread is seen by getMessage calls on other threads;
     * it stays null until some init succeeds.
     */
    private static volatile ResourceBundle resourceBundle = null;

    /**
     * Read by every init overload and by getMessage for formatting; null means no locale has been
     * chosen.
     */
    private static Locale localeValue;

    private InternalMessage() {
    }

    /**
     * Only stores the locale; an already loaded bundle stays until an init method is called again.
     */
    public static void setLocaleValue(Locale localeValue) {
        InternalMessage.localeValue = localeValue;
    }

    /**
     * 初始化国际化资源文件
     * 用于获取Validator字符串中的国际化语句
     */
    public static void init() {
        // With no locale set, the bundle is left as it was and no lookup happens.
        if (localeValue == null) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
            return;
        }

        try {
            // A missing bundle is logged at debug level only, so startup continues and getMessage
            // falls back to returning keys.
            resourceBundle = ResourceBundle.getBundle(
                "validator.locale.resource.message", localeValue);
        } catch (MissingResourceException e) {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files, {}", e.getMessage());
        }
    }

    /**
     * 初始化国际化资源文件
     * 会先在校验指定的Bundle包中查找
     * 查找不到时再从WEB-INF/classes/path目录下读取
     *
     * @param clazz       用于加载资源的类加载器
     * @param contextPath 项目路径
     */
    public static void init(ClassLoader clazz, String contextPath) {
        Locale locale = localeValue;

        // 若国际化语言值不存在，默认设置为zh_CN
        if (locale == null) {
            LOG.debug("[WSF-ParamValidate] The request language is empty, localeValue is null.");
            // Without a locale, a Locale built from the single string "zh_CN" is used, and its
            // toString() also forms the file names tried below.
            locale = new Locale("zh_CN");
        }

        // 先从校验通用的Bundle资源路径jar包中获取文件
        try {
            // The standard lookup comes first; the class loader list is tried only when it throws
            // MissingResourceException.
            resourceBundle = ResourceBundle.getBundle("validator.locale.resource.message", locale);
        } catch (MissingResourceException e) {
            // 依次尝试通过各个类加载器获取Bundle资源
            ClassLoader[] loaders = {
                clazz,
                Thread.currentThread().getContextClassLoader(),
                InternalMessage.class.getClassLoader(),
                ClassLoader.getSystemClassLoader()
            };

            // Each non-null loader is tried without stopping at the first hit, so when several
            // find the bundle the last successful one is kept; a failing loader leaves the earlier
            // result.
            for (ClassLoader loader : loaders) {
                if (loader != null) {
                    try {
                        resourceBundle = ResourceBundle.getBundle("validator.locale.resource.message", locale, loader);
                    } catch (MissingResourceException ex) {
                        // 解析Bundle包时出现错误，解析其他ClassLoader
                    }
                }
            }
        }

        // 如果未找到，则从WEB-INF/classes目录下查找
        if (resourceBundle == null) {
            // The file fallback runs only while no bundle is loaded, including bundles left from
            // earlier init calls; the second null check inside the lock stops a waiting thread
            // from loading again after another thread has finished.
            synchronized (LOCK) {
                if (resourceBundle == null) {
                    File i18nFile = FileUtils.getFile(
                        contextPath + "WEB-INF" + File.separator + "classes" + File.separator +
                            "validator" + File.separator + "locale" + File.separator +
                            "resource" + File.separator + "message_" + locale.toString() + PROPERTY_KEY);
                    if (i18nFile.exists()) {
                        // 指定路径存在国际化属性文件，进行加载，并使resourceBundle指向加载好的文件
                        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                            resourceBundle = new PropertyResourceBundle(inputStream);
                        } catch (IOException ex) {
                            LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.",
                                    locale.toString());
                        }
                    } else {
                        // 指定路径下不存在国际化文件，通过类加载器读取对应的资源文件
                        try (InputStream inputStream = Resources.getResourceAsStream(clazz,
                                "validator/locale/resource/message_" + locale.toString() + PROPERTY_KEY)) {
                            // When the file is absent, the same relative name is read through
                            // Resources with the given class loader.
                            resourceBundle = new PropertyResourceBundle(inputStream);
                        } catch (IOException e) {
                            LOG.debug("[WSF-ParamValidate] Could not find resource message_{}.properties.",
                                    locale.toString());
                        }
                    }
                }
            }
        }
    }

    public static void init(String baseName) {
        // Uses en_US when no locale has been set.
        String localeString = "en_US";
        if (localeValue != null) {
            localeString = localeValue.toString();
        }

        // Example: base name "/conf/msg" with locale fr_FR tries "/conf/msg_fr_FR.properties",
        // then "/conf/msg.properties".
        File i18nFile = FileUtils.getFile(baseName + "_" + localeString + PROPERTY_KEY);
        if (!i18nFile.exists()) {
            // 找不到带语言后缀的文件时，使用不带后缀的默认文件
            i18nFile = FileUtils.getFile(baseName + PROPERTY_KEY);
        }

        if (i18nFile.exists()) {
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(i18nFile))) {
                // A successful load replaces whatever bundle was loaded before, unlike the
                // null-guarded fallback of init(ClassLoader, String).
                resourceBundle = new PropertyResourceBundle(inputStream);
            } catch (IOException ex) {
                LOG.debug("[WSF-ParamValidate] Load i18n files failed: {}", ex.getMessage());
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Can't find i18n files.");
        }
    }

    public static <T> String getMessage(final String key, T... params) {
        String str = "";
        // A blank key logs a warning and yields "", never null.
        if (EmptyUtils.hasText(key)) {
            str = key;
            // With no bundle loaded, the key itself is the message.
            if (resourceBundle == null) {
                return str;
            }

            if (resourceBundle.containsKey(key)) {
                String resource = resourceBundle.getString(key);
                // Only keys found in the bundle are formatted: a resource "Length must be {0}"
                // with params 10 becomes "Length must be 10"; a missing key comes back as the key
                // text, unformatted.
                MessageFormat format = new MessageFormat(resource, localeValue);
                str = format.format(params);
            }
        } else {
            LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
        }

        return str;
    }

    public static String getMessage(final String key) {
        // Returns the raw bundle text without MessageFormat, so placeholders such as {0} stay as
        // written.
        if (EmptyUtils.hasText(key)) {
            if (resourceBundle != null && resourceBundle.containsKey(key)) {
                return resourceBundle.getString(key);
            } else {
                return key;
            }
        }
        LOG.warn("[WSF-ParamValidate] ErrorMessage attribute is not config.");
        return "";
    }
}
