package com.huawei.mateinfo.sdk.common.log.logger;

/**
 * Result of {@link LogFormatter}: the formatted message text and the throwable, if any, that goes
 * to the log event instead of the text.
 */
public final class LogTuple {
    private final String message;

    private final Throwable throwable;

    /**
     * Either value may be null: no message, or no throwable for the event.
     */
    public LogTuple(final String message, final Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
