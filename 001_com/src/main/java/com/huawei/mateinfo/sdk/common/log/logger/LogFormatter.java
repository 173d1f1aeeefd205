package com.huawei.mateinfo.sdk.common.log.logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Formats the "{}" messages of {@link LogAware} with slf4j's MessageFormatter: a trailing Throwable
 * argument that no placeholder takes becomes the event's throwable. The overloads taking a
 * StackTraceElement[] append those frames to the text, in the layout of a printed stack.
 */
public final class LogFormatter {
    /**
     * Uses "\n" and not the platform separator, so frames look the same everywhere.
     */
    private static final String FRAME_PREFIX = "\n    at ";

    private LogFormatter() {
    }

    public static LogTuple format(final String format, final Object arg) {
        return toTuple(MessageFormatter.format(format, arg), null);
    }

    public static LogTuple format(final String format, final Object arg1, final Object arg2) {
        return toTuple(MessageFormatter.format(format, arg1, arg2), null);
    }

    public static LogTuple arrayFormat(final String format, final Object[] arguments) {
        return toTuple(MessageFormatter.arrayFormat(format, arguments), null);
    }

    public static LogTuple arrayFormat(final String format, final Object[] arguments, final Throwable t) {
        // With an explicit throwable, slf4j uses that throwable. It does not take one from the
        // trailing argument.
        return toTuple(MessageFormatter.arrayFormat(format, arguments, t), null);
    }

    public static LogTuple format(final String msg, final StackTraceElement[] stacks) {
        // A plain message with no placeholders is only combined with the frames.
        return toTuple(new FormattingTuple(msg), stacks);
    }

    public static LogTuple format(final String format, final Object arg, final StackTraceElement[] stacks) {
        return toTuple(MessageFormatter.format(format, arg), stacks);
    }

    public static LogTuple format(final String format, final Object arg1, final Object arg2,
            final StackTraceElement[] stacks) {
        return toTuple(MessageFormatter.format(format, arg1, arg2), stacks);
    }

    public static LogTuple arrayFormat(final String format, final Object[] arguments,
            final StackTraceElement[] stacks) {
        return toTuple(MessageFormatter.arrayFormat(format, arguments), stacks);
    }

    public static LogTuple arrayFormat(final String format, final Object[] arguments, final Throwable t,
            final StackTraceElement[] stacks) {
        return toTuple(MessageFormatter.arrayFormat(format, arguments, t), stacks);
    }

    /**
     * Without frames, the message goes through unchanged, null included.
     */
    private static LogTuple toTuple(final FormattingTuple tuple, final StackTraceElement[] stacks) {
        if (stacks == null || stacks.length == 0) {
            return new LogTuple(tuple.getMessage(), tuple.getThrowable());
        }
        // String.valueOf turns a null message into "null" before frames are appended. For example,
        // "failed" with two frames becomes "failed\n    at A.b(A.java:1)\n    at C.d(C.java:2)".
        final StringBuilder sb = new StringBuilder(String.valueOf(tuple.getMessage()));
        for (final StackTraceElement stack : stacks) {
            sb.append(FRAME_PREFIX).append(stack);
        }
        return new LogTuple(sb.toString(), tuple.getThrowable());
    }
}
