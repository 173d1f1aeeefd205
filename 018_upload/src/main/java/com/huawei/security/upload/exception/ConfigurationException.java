package com.huawei.security.upload.exception;

/**
 * Thrown when the upload configuration file is missing a required key or holds an invalid value.
 */
public class ConfigurationException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 4518893207633186412L;

    /**
     * @param message error message
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * @param message error message
     * @param cause cause
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
