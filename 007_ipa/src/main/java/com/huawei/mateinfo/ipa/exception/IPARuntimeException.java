/*
 * Base runtime exception whose key-based constructors take the default message from
 * MessageSourceHolder.getDefaultLocale for the given key and params, then store the key and params
 * on the I18nRuntimeException fields.
 */
package com.huawei.mateinfo.ipa.exception;

import com.huawei.mateinfo.ipa.common.MessageSourceHolder;

public class IPARuntimeException extends I18nRuntimeException {
    private static final long serialVersionUID = -6034548445766939L;

    public IPARuntimeException() {
        super();
    }
    
    public IPARuntimeException(String messageI18nKey, Object...params) {
        super(messageI18nKey, MessageSourceHolder.getDefaultLocale(messageI18nKey, params), params);
        this.messageI18nKey = messageI18nKey;
        this.params = params;
    }

    public IPARuntimeException(String messageI18nKey, Throwable cause, Object...params) {
        super(messageI18nKey, MessageSourceHolder.getDefaultLocale(messageI18nKey, params), cause, params);
        this.messageI18nKey = messageI18nKey;
        this.params = params;
    }

    /**
     * Wraps only a cause, so the key and params stay null.
     */
    public IPARuntimeException(Throwable cause) {
        super(cause);
    }
}
