/*
 * Catch-all accessor that accepts every key. It reads from the same I18nConfigUtils bundle, but
 * passes the key as the default message, so a missing key returns the key text instead of
 * throwing.
 */
package com.huawei.mateinfo.sdk.common.i18n.spi.impl;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.i18n.config.I18nConfigUtils;
import com.huawei.mateinfo.sdk.common.i18n.spi.I18nAccessor;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import java.util.Locale;

import org.springframework.core.Ordered;

/**
 * Provision国际化
 */
@MateInfoSpi(name = "provision", priority = Ordered.LOWEST_PRECEDENCE)
public class Provision18nAccessorImpl implements I18nAccessor {
    @Override
    public String getMessage(String baseName, String code, Object[] args, Locale locale) {
        // The fourth argument is the default message, e.g. an absent "err.x" yields "err.x".
        return I18nConfigUtils.getBundle(baseName).getMessage(code, args, code, locale);
    }

    @Override
    public String getMessage(String baseName, String code, Object[] args) {
        return getMessage(baseName, code, args, ContextManager.getCurrentLocale());
    }

    @Override
    public boolean accept(String baseName, String code) {
        // Accepting everything means any accessor that I18nManager reaches after this one is never
        // consulted.
        return true;
    }
}
