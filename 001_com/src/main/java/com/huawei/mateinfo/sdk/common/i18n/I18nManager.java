/*
 * Resolves a message for a resource base name, key and locale by asking each I18nAccessor loaded
 * through MateInfoServiceLoader, in the order that loader returns them. The first accessor whose
 * accept returns true supplies the text. The shorter overloads fill in the base name "default" and
 * the locale from ContextManager. When no accessor accepts the key, the key itself comes back, so
 * a caller always gets a non-error result from this class.
 */
package com.huawei.mateinfo.sdk.common.i18n;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.i18n.spi.I18nAccessor;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;

import java.util.List;
import java.util.Locale;

import org.springframework.lang.Nullable;

/**
 * 国际化文件消息管理
 */
@CommonAPI
public class I18nManager {
    /**
     * Guava's memoize runs the loader once, on the first get, and hands every later call the same
     * list, so accessors added afterwards are never seen.
     */
    private static final Supplier<List<I18nAccessor>> I18N_ACCESSORS =
        Suppliers.memoize(() -> MateInfoServiceLoader.load(I18nAccessor.class).getAll());

    /**
     * 读取提示信息
     *
     * @param baseName 读取国际化资源文件名
     * @param code     国际化资源文件中的键
     * @param args     国际化资源文件的Message内容包含参数，也可为空
     * @return 国际化资源文件中该键代表的值
     */
    public static String getMessage(String baseName, String code, @Nullable Object[] args, Locale locale) {
        List<I18nAccessor> i18nAccessors = I18N_ACCESSORS.get();
        for (I18nAccessor i18nAccessor : i18nAccessors) {
            // Only the first accepting accessor is used, so list order decides which
            // implementation wins when several accept the same key.
            if (i18nAccessor.accept(baseName, code, locale)) {
                return i18nAccessor.getMessage(baseName, code, args, locale);
            }
        }

        // Fallback when the list is empty or nothing accepts: e.g. code "err.x" returns "err.x".
        return code;
    }

    public static String getMessage(String baseName, String code, @Nullable Object[] args) {
        return getMessage(baseName, code, args, ContextManager.getCurrentLocale());
    }

    /**
     * 使用默认的国际化文件读取提示信息
     *
     * @param code 国际化资源文件中的键
     * @param args 国际化资源文件的Message内容包含参数，也可为空
     */
    public static String getMessage(String code, @Nullable Object[] args) {
        return getMessage("default", code, args, ContextManager.getCurrentLocale());
    }

    public static String getMessage(String code, @Nullable Object[] args, Locale locale) {
        return getMessage("default", code, args, locale);
    }
}
