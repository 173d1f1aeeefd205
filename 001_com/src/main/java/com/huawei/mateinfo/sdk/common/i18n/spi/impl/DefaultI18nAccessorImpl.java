/*
 * Default accessor, backed by the I18nConfigUtils bundle for the base name. It accepts a key only
 * when that bundle resolves it for the requested locale. When it does not, I18nManager moves on to
 * the next accessor instead of failing.
 */
package com.huawei.mateinfo.sdk.common.i18n.spi.impl;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.i18n.config.I18nConfigUtils;
import com.huawei.mateinfo.sdk.common.i18n.spi.I18nAccessor;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import java.util.Locale;

import org.springframework.context.NoSuchMessageException;

/**
 * 国际化默认实现
 */
@MateInfoSpi(name = "default", priority = -1)
public class DefaultI18nAccessorImpl implements I18nAccessor {

    @Override
    public String getMessage(String baseName, String code, Object[] args, Locale locale) {
        // This call passes no default message, so an unknown key throws NoSuchMessageException;
        // I18nManager only calls it after accept returned true.
        return I18nConfigUtils.getBundle(baseName).getMessage(code, args, locale);
    }

    @Override
    public String getMessage(String baseName, String code, Object[] args) {
        // Both two-argument methods take the locale from ContextManager at call time.
        return getMessage(baseName, code, args, ContextManager.getCurrentLocale());
    }

    @Override
    public boolean accept(String baseName, String code) {
        return accept(baseName, code, ContextManager.getCurrentLocale());
    }

    @Override
    public boolean accept(String baseName, String code, Locale locale) {
        try {
            // Checks the key under the locale asked for with no default, so a missing key
            // throws and is turned into false.
            String message = I18nConfigUtils.getBundle(baseName).getMessage(code, null, null, locale);
            return message != null;
        } catch (NoSuchMessageException e) {
            return false;
        }
    }
}
