/*
 * Base unchecked exception that carries an i18n message key and format parameters beside the plain
 * default message; callers read them back through getMessageI18nKey and getParams.
 */
package com.huawei.mateinfo.ipa.exception;

/**
 * @Description 国际化运行时异常基类
 */
public class I18nRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -6034548445734939L;
    protected String messageI18nKey;
    protected Object[] params;
    private String message;

    /**
     * Leaves messageI18nKey and params null, so getMessageI18nKey returns null and getParams
     * returns an empty array; the cause-only and message-only constructors do the same.
     */
    public I18nRuntimeException() {
    }

    public I18nRuntimeException(String messageI18nKey, String defaultMessage, Object...params) {
        super(defaultMessage);
        this.messageI18nKey = messageI18nKey;
        this.params = params;
        this.message = defaultMessage;
    }

    public I18nRuntimeException(String messageI18nKey, String defaultMessage, Throwable cause, Object...params) {
        super(defaultMessage, cause);
        this.messageI18nKey = messageI18nKey;
        this.params = params;
        this.message = defaultMessage;
    }

    public I18nRuntimeException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }

    public I18nRuntimeException(String message) {
        super(message);
        this.message = message;
    }

    public I18nRuntimeException(Throwable cause) {
        super(cause);
    }

    public String getMessageI18nKey() {
        return messageI18nKey;
    }

    /**
     * Returns a shallow copy, so callers cannot replace elements of the stored array, and returns
     * an empty array instead of null; for example, null params give a result of length 0.
     */
    public Object[] getParams() {
        if (this.params == null) {
            return new Object[0];
        }
        return this.params.clone();
    }
}
