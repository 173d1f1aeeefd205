/*
 * Unchecked exception for striped-executor failures; its four constructors pass an optional
 * message and cause straight through to RuntimeException.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

/**
 * Striped exceptions.
 */
public class StripedException
        extends RuntimeException {

    private static final long serialVersionUID = -3128888253193065464L;

    public StripedException() {
        super();
    }

    public StripedException(String message) {
        super(message);
    }

    public StripedException(String message, Throwable t) {
        super(message, t);
    }

    public StripedException(Throwable t) {
        super(t);
    }
}
