package com.huawei.mateinfo.ipa.common.utils;

import com.huawei.mateinfo.ipa.exception.I18nRuntimeException;

import java.text.MessageFormat;

/**
 * Unchecked failure of a safe file operation (invalid path, size or count limit, missing file).
 * With a {@link FileErrorCode} it carries the code's i18n key and arguments, and its message is
 * the code's default message filled with the arguments.
 */
public class FileSecurityException extends I18nRuntimeException {
    private static final long serialVersionUID = -3650327421960483125L;

    /**
     * Transient, so a deserialized exception returns null from getErrorCode.
     */
    private final transient FileErrorCode errorCode;

    public FileSecurityException(String message) {
        super(message);
        this.errorCode = null;
    }

    public FileSecurityException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    public FileSecurityException(FileErrorCode errorCode) {
        // No arguments: a code whose pattern has {0} keeps the literal "{0}" in its message.
        this(errorCode, new Object[0]);
    }

    public FileSecurityException(FileErrorCode errorCode, Object... params) {
        // The message is formatted once here; UNZIP_OVER_SIZE with 1 gives "...exceeds the limit
        // of 1."
        super(errorCode.getI18nKey(), MessageFormat.format(errorCode.getDefaultMessage(), params), params);
        this.errorCode = errorCode;
    }

    /**
     * @return the error code, or null when the exception was built from a plain message
     */
    public FileErrorCode getErrorCode() {
        return errorCode;
    }
}
