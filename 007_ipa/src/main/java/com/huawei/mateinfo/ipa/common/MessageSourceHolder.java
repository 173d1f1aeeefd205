/*
 * Gives static access to the rpaMessageSource bean and resolves i18n keys with the root locale.
 */
package com.huawei.mateinfo.ipa.common;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.util.Locale;

import org.springframework.context.MessageSource;

public class MessageSourceHolder {

    private MessageSourceHolder() {
    }

    /**
     * memoize runs the bean lookup only on the first get and then reuses the result, so the Spring
     * context must be ready by that first call.
     */
    private static Supplier<MessageSource> messageSourceHolder =
            Suppliers.memoize(() -> (MessageSource) SpringContext.getBean("rpaMessageSource"));

    public static MessageSource get() {
        return messageSourceHolder.get();
    }

    public static String getDefaultLocale(String i18nKey, Object... params) {
        return messageSourceHolder.get().getMessage(i18nKey, params, Locale.ROOT);
    }
}
