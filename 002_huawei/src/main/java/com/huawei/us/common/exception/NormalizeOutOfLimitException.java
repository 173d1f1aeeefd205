package com.huawei.us.common.exception;

/**
 * Thrown when a text to normalize (e.g. a request URL) is longer than the limit allowed.
 */
public class NormalizeOutOfLimitException extends RuntimeException {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across builds of this class.
     */
    private static final long serialVersionUID = 6419207236404658011L;

    /**
     * Creates the exception.
     *
     * @param message detail message
     */
    public NormalizeOutOfLimitException(String message) {
        super(message);
    }
}
