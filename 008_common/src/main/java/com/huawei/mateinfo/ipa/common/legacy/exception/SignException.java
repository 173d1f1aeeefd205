/*
 * Checked exception that carries only a message and no wrapped cause.
 */
package com.huawei.mateinfo.ipa.common.legacy.exception;

/**
 * SignException
 */
public class SignException extends Exception {
    /**
     * A fixed value keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 5505027402214171407L;

    /**
     * constructor
     *
     * @param message message
     */
    public SignException(String message) {
        super(message);
    }
}
