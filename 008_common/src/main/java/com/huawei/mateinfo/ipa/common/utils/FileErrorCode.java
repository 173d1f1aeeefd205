package com.huawei.mateinfo.ipa.common.utils;

/**
 * Error codes of the safe file operations: each carries the i18n key of its message and a default
 * message pattern ({@link java.text.MessageFormat}) filled with the arguments of the failure.
 */
public enum FileErrorCode {
    /**
     * A written file or the unpacked total exceeds its limit; the argument is the limit in MB.
     */
    WRITE_FILE_OVER_SIZE("file.write.overSize", "The file size exceeds the limit of {0} MB."),

    /**
     * The path is blank or leaves its directory ("../").
     */
    FILE_PATH_INVALID("file.path.invalid", "The file path is invalid."),

    /**
     * The file does not exist.
     */
    FILE_NOT_FOUND("file.notFound", "The file does not exist."),

    /**
     * A zip holds more entries than allowed; the argument is the limit.
     */
    UNZIP_OVER_SIZE("file.unzip.overCount", "The number of files in the package exceeds the limit of {0}."),

    /**
     * One unpacked file exceeds its limit; the argument is the limit in MB.
     */
    WRITE_FILE_SINGLE_SIZE("file.write.singleOverSize", "A single file exceeds the limit of {0} MB.");

    /**
     * Key the message is looked up under for translation.
     */
    private final String i18nKey;

    /**
     * MessageFormat pattern: WRITE_FILE_OVER_SIZE with 100 gives "The file size exceeds the limit
     * of 100 MB."
     */
    private final String defaultMessage;

    FileErrorCode(String i18nKey, String defaultMessage) {
        this.i18nKey = i18nKey;
        this.defaultMessage = defaultMessage;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
