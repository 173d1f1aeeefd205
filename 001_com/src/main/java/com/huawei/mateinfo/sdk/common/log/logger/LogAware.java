/*
 * Implements the SLF4J Logger interface over a Log4j ExtendedLoggerWrapper, and adds fatal levels,
 * Throwable-first overloads and errorStack/fatalStack variants that attach frames of the current
 * thread's stack. Every logging method ends in callAppenders. Trace, debug, info and warn first
 * ask the wrapped logger whether the level, with any converted marker, is enabled, then build a
 * LogTuple through LogFormatter when arguments are present; error and fatal skip that check.
 * callAppenders puts the tenant and tracker ids into Log4j's ThreadContext, logs through
 * logMessage with the stored fqcn so Log4j can find the caller, then removes both keys. getMarker
 * translates SLF4J markers into Log4j markers.
 */
package com.huawei.mateinfo.sdk.common.log.logger;

import com.huawei.mateinfo.sdk.common.context.ContextManager;

import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;
import org.slf4j.Marker;
import org.slf4j.impl.StaticMarkerBinder;

/**
 * Declares no abstract methods; the concrete subclass shown is Logger, which adds only factory
 * helpers. Both fields are final and set in the constructor, so per-call data such as tenant and
 * tracker ids lives in the thread's ThreadContext rather than in the instance.
 */
public abstract class LogAware implements org.slf4j.Logger {

    /**
     * Default anchor handed to Log4j as the fully qualified class name of the logging front end.
     * Log4j reports as the caller the frame just past the last frame of this class, so location
     * patterns point at the code that called a logging method here rather than at LogAware itself.
     */
    private static final String DEFAULT_FQCN = LogAware.class.getName();
    /**
     * Index of the first frame that getStackTrace keeps for errorStack, fatalStack and
     * getCallThreadStack; indices 0 to 3 of Thread.getStackTrace() are dropped.
     */
    private static final int DEFAULT_START = 4;
    /**
     * Number of frames that errorStack and fatalStack request. Together with DEFAULT_START they
     * keep indices 4 to 8, five frames, when the stack is at least nine deep.
     */
    private static final int DEFAULT_LEVEL = 5;

    /**
     * Log4j logger to which every enabled check and every write is delegated; its name doubles as
     * this logger's SLF4J name.
     */
    private final ExtendedLoggerWrapper log4j;

    /**
     * Anchor class name passed to logMessage on every write. It is fixed at construction and
     * decides which stack frame Log4j reports as the location of the log call.
     */
    private final String fqcn;

    /**
     * Chooses fqcn from the wrapped logger's name with an exact, case-sensitive comparison: one
     * fixed logger name gets another fixed class name as its anchor, and all other names get
     * DEFAULT_FQCN. A null log4j, or a wrapper whose getName() returns null, fails here with
     * NullPointerException.
     */
    public LogAware(final ExtendedLoggerWrapper log4j) {
        this.log4j = log4j;
        if (log4j.getName().equals("com.huawei.sdm.integration.message.runtime.handler.script.JsLogger")) {
            // With this anchor, Log4j looks for the caller after the last frame of the named class
            // instead of after LogAware's frames, so the reported location is the frame past that
            // class's frames.
            this.fqcn = "org.mozilla.javascript.optimizer.OptRuntime";
        } else {
            this.fqcn = DEFAULT_FQCN;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#getName()
     */
    @Override
    public String getName() {
        // Returns the wrapped logger's name, so the SLF4J name and the Log4j name are the same
        // string.
        return this.log4j.getName();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isTraceEnabled()
     */
    @Override
    public boolean isTraceEnabled() {
        return this.log4j.isTraceEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isTraceEnabled(org.slf4j.Marker)
     */
    @Override
    public boolean isTraceEnabled(final Marker marker) {
        // The SLF4J marker is converted first. When getMarker yields null, because no marker was
        // given or it could not be converted, the wrapped logger answers as for an unmarked check.
        return this.log4j.isTraceEnabled(getMarker(marker));
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isDebugEnabled()
     */
    @Override
    public boolean isDebugEnabled() {
        return this.log4j.isDebugEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isDebugEnabled(org.slf4j.Marker)
     */
    @Override
    public boolean isDebugEnabled(final Marker marker) {
        return this.log4j.isDebugEnabled(getMarker(marker));
    }

    /**
     * isDebugEnable()
     * @return the boolean
     */
    public boolean isDebugEnable() {
        // Alias of isDebugEnabled() under a shorter name, outside the SLF4J interface; both ask
        // the wrapped logger with no marker.
        return this.log4j.isDebugEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isInfoEnabled()
     */
    @Override
    public boolean isInfoEnabled() {
        return this.log4j.isInfoEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isInfoEnabled(org.slf4j.Marker)
     */
    @Override
    public boolean isInfoEnabled(final Marker marker) {
        return this.log4j.isInfoEnabled(getMarker(marker));
    }

    /**
     * isInfoEnable()
     * @return the boolean
     */
    public boolean isInfoEnable() {
        // Same alias pattern for INFO; there is no such alias for trace, warn or error.
        return this.log4j.isInfoEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isWarnEnabled()
     */
    @Override
    public boolean isWarnEnabled() {
        return this.log4j.isWarnEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isWarnEnabled(org.slf4j.Marker)
     */
    @Override
    public boolean isWarnEnabled(final Marker marker) {
        return this.log4j.isWarnEnabled(getMarker(marker));
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isErrorEnabled()
     */
    @Override
    public boolean isErrorEnabled() {
        // Reports the wrapped logger's ERROR setting, but none of the error methods below consult
        // it before logging.
        return this.log4j.isErrorEnabled();
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#isErrorEnabled(org.slf4j.Marker)
     */
    @Override
    public boolean isErrorEnabled(final Marker marker) {
        return this.log4j.isErrorEnabled(getMarker(marker));
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String)
     */
    @Override
    public void trace(final String msg) {
        // Checking the level first means a disabled TRACE costs only this call: no formatting, no
        // ThreadContext access and no logMessage. The message is passed with a null Throwable.
        if (isTraceEnabled()) {
            callAppenders(Level.TRACE, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object)
     */
    @Override
    public void trace(final String format, final Object arg) {
        if (isTraceEnabled()) {
            // LogFormatter returns a LogTuple pairing the finished text with a Throwable, and both
            // are passed on exactly as LogFormatter set them, so whether an argument ends up as
            // the logged Throwable is decided there, not here.
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.TRACE, ft.getMessage(), ft.getThrowable());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void trace(final String format, final Object arg1, final Object arg2) {
        if (isTraceEnabled()) {
            // The two-argument form uses the same format entry point as the one-argument form,
            // with both values passed separately rather than in an array.
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.TRACE, ft.getMessage(), ft.getThrowable());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object[])
     */
    @Override
    public void trace(final String format, final Object... arguments) {
        if (isTraceEnabled()) {
            // The varargs form goes to arrayFormat with the array exactly as the caller gave it,
            // including null.
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.TRACE, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void trace(final String msg, final Throwable t) {
        // A message with an explicit Throwable skips LogFormatter: msg is logged verbatim inside a
        // SimpleMessage, so any {} in it stays as written.
        if (isTraceEnabled()) {
            callAppenders(Level.TRACE, msg, t);
        }
    }

    /**
     * trace()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void trace(final Throwable t, final String format, final Object... arguments) {
        if (isTraceEnabled()) {
            // Throwable-first overload outside the SLF4J interface. t travels to arrayFormat after
            // the arguments, and the Throwable logged is the one the LogTuple returns, not t
            // directly.
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
            callAppenders(Level.TRACE, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String)
     */
    @Override
    public void trace(final Marker marker, final String msg) {
        // Marker overloads use the four-argument callAppenders so the marker reaches logMessage;
        // the enabled check and the write both see the same getMarker conversion.
        if (isTraceEnabled(marker)) {
            callAppenders(Level.TRACE, marker, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object)
     */
    @Override
    public void trace(final Marker marker, final String format, final Object arg) {
        if (isTraceEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.TRACE, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void trace(final Marker marker, final String format, final Object arg1, final Object arg2) {
        if (isTraceEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.TRACE, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object[])
     */
    @Override
    public void trace(final Marker marker, final String format, final Object... arguments) {
        if (isTraceEnabled(marker)) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.TRACE, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
     */
    @Override
    public void trace(final Marker marker, final String msg, final Throwable t) {
        if (isTraceEnabled(marker)) {
            callAppenders(Level.TRACE, marker, msg, t);
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String)
     */
    @Override
    public void debug(final String msg) {
        // Asks the wrapped logger directly; this is the same call that isDebugEnabled() makes, so
        // the result matches.
        if (this.log4j.isDebugEnabled()) {
            callAppenders(Level.DEBUG, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object)
     */
    @Override
    public void debug(final String format, final Object arg) {
        if (this.log4j.isDebugEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.DEBUG, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void debug(final String format, final Object arg1, final Object arg2) {
        if (this.log4j.isDebugEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.DEBUG, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object[])
     */
    @Override
    public void debug(final String format, final Object... arguments) {
        if (this.log4j.isDebugEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.DEBUG, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void debug(final String msg, final Throwable t) {
        // Here the public isDebugEnabled() is used instead of the direct wrapped call; both reach
        // the same log4j.isDebugEnabled().
        if (isDebugEnabled()) {
            callAppenders(Level.DEBUG, msg, t);
        }
    }

    /**
     * debug()
     *
     * @param t
     */
    public void debug(final Throwable t) {
        if (isDebugEnabled()) {
            // Logs an empty message with t attached, so the entry carries only the Throwable's
            // content.
            callAppenders(Level.DEBUG, "", t);
        }
    }

    /**
     * debug()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void debug(final Throwable t, final String format, final Object... arguments) {
        if (isDebugEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
            callAppenders(Level.DEBUG, ft.getMessage(), ft.getThrowable());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String)
     */
    @Override
    public void debug(final Marker marker, final String msg) {
        if (isDebugEnabled(marker)) {
            callAppenders(Level.DEBUG, marker, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object)
     */
    @Override
    public void debug(final Marker marker, final String format, final Object arg) {
        if (isDebugEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.DEBUG, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void debug(final Marker marker, final String format, final Object arg1, final Object arg2) {
        if (isDebugEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.DEBUG, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object[])
     */
    @Override
    public void debug(final Marker marker, final String format, final Object... arguments) {
        if (isDebugEnabled(marker)) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.DEBUG, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
     */
    @Override
    public void debug(final Marker marker, final String msg, final Throwable t) {
        if (isDebugEnabled(marker)) {
            callAppenders(Level.DEBUG, marker, msg, t);
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String)
     */
    @Override
    public void info(final String msg) {
        if (isInfoEnabled()) {
            callAppenders(Level.INFO, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object)
     */
    @Override
    public void info(final String format, final Object arg) {
        if (isInfoEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.INFO, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void info(final String format, final Object arg1, final Object arg2) {
        if (isInfoEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.INFO, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object[])
     */
    @Override
    public void info(final String format, final Object... arguments) {
        if (isInfoEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.INFO, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void info(final String msg, final Throwable t) {
        if (isInfoEnabled()) {
            callAppenders(Level.INFO, msg, t);
        }
    }

    /**
     * info()
     *
     * @param t
     */
    public void info(final Throwable t) {
        if (isInfoEnabled()) {
            callAppenders(Level.INFO, "", t);
        }
    }

    /**
     * info()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void info(final Throwable t, final String format, final Object... arguments) {
        if (isInfoEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
            callAppenders(Level.INFO, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String)
     */
    @Override
    public void info(final Marker marker, final String msg) {
        if (isInfoEnabled(marker)) {
            callAppenders(Level.INFO, marker, msg, null);

        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object)
     */
    @Override
    public void info(final Marker marker, final String format, final Object arg) {
        if (isInfoEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.INFO, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void info(final Marker marker, final String format, final Object arg1, final Object arg2) {
        if (isInfoEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.INFO, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object[])
     */
    @Override
    public void info(final Marker marker, final String format, final Object... arguments) {
        if (isInfoEnabled(marker)) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.INFO, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
     */
    @Override
    public void info(final Marker marker, final String msg, final Throwable t) {
        if (isInfoEnabled(marker)) {
            callAppenders(Level.INFO, marker, msg, t);
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String)
     */
    @Override
    public void warn(final String msg) {
        if (isWarnEnabled()) {
            callAppenders(Level.WARN, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object)
     */
    @Override
    public void warn(final String format, final Object arg) {
        if (isWarnEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.WARN, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void warn(final String format, final Object arg1, final Object arg2) {
        if (isWarnEnabled()) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.WARN, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object[])
     */
    @Override
    public void warn(final String format, final Object... arguments) {
        if (isWarnEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.WARN, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void warn(final String msg, final Throwable t) {
        if (isWarnEnabled()) {
            callAppenders(Level.WARN, msg, t);
        }
    }

    /**
     * warn()
     *
     * @param t
     */
    public void warn(final Throwable t) {
        if (isWarnEnabled()) {
            callAppenders(Level.WARN, "", t);
        }
    }

    /**
     * warn()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void warn(final Throwable t, final String format, final Object... arguments) {
        if (isWarnEnabled()) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
            callAppenders(Level.WARN, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String)
     */
    @Override
    public void warn(final Marker marker, final String msg) {
        if (isWarnEnabled(marker)) {
            callAppenders(Level.WARN, marker, msg, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object)
     */
    @Override
    public void warn(final Marker marker, final String format, final Object arg) {
        if (isWarnEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg);
            callAppenders(Level.WARN, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void warn(final Marker marker, final String format, final Object arg1, final Object arg2) {
        if (isWarnEnabled(marker)) {
            final LogTuple ft = LogFormatter.format(format, arg1, arg2);
            callAppenders(Level.WARN, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object[])
     */
    @Override
    public void warn(final Marker marker, final String format, final Object... arguments) {
        if (isWarnEnabled(marker)) {
            final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
            callAppenders(Level.WARN, marker, ft.getMessage(), ft.getThrowable());
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
     */
    @Override
    public void warn(final Marker marker, final String msg, final Throwable t) {
        if (isWarnEnabled(marker)) {
            callAppenders(Level.WARN, marker, msg, t);
        }

    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String)
     */
    @Override
    public void error(final String msg) {
        // No enabled check: every error call builds its message and reaches logMessage, whatever
        // isErrorEnabled() would report.
        callAppenders(Level.ERROR, msg, null);
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object)
     */
    @Override
    public void error(final String format, final Object arg) {
        // Because nothing is checked first, LogFormatter runs on every call, so any cost of
        // preparing the arguments is paid even when ERROR output is configured off.
        final LogTuple ft = LogFormatter.format(format, arg);
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void error(final String format, final Object arg1, final Object arg2) {
        final LogTuple ft = LogFormatter.format(format, arg1, arg2);
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object[])
     */
    @Override
    public void error(final String format, final Object... arguments) {
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void error(final String msg, final Throwable t) {
        callAppenders(Level.ERROR, msg, t);
    }

    /**
     * error()
     *
     * @param t
     */
    public void error(final Throwable t) {
        // Same empty-message pattern as debug(Throwable), at ERROR level and without a level
        // check.
        callAppenders(Level.ERROR, "", t);
    }

    /**
     * error()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void error(final Throwable t, final String format, final Object... arguments) {
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String)
     */
    @Override
    public void error(final Marker marker, final String msg) {
        // The marker is still converted and passed, so marker-based filtering in the Log4j
        // configuration can see error events.
        callAppenders(Level.ERROR, marker, msg, null);
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object)
     */
    @Override
    public void error(final Marker marker, final String format, final Object arg) {
        final LogTuple ft = LogFormatter.format(format, arg);
        callAppenders(Level.ERROR, marker, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void error(final Marker marker, final String format, final Object arg1, final Object arg2) {
        final LogTuple ft = LogFormatter.format(format, arg1, arg2);
        callAppenders(Level.ERROR, marker, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object[])
     */
    @Override
    public void error(final Marker marker, final String format, final Object... arguments) {
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
        callAppenders(Level.ERROR, marker, ft.getMessage(), ft.getThrowable());
    }

    /*
     * (non-Javadoc)
     * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
     */
    @Override
    public void error(final Marker marker, final String msg, final Throwable t) {
        callAppenders(Level.ERROR, marker, msg, t);
    }

    /**
     * errorStack()
     *
     * @param msg
     */
    public void errorStack(final String msg) {
        // msg acts as the format, and the captured frame array is passed after it: DEFAULT_LEVEL
        // frames from index DEFAULT_START. Example: on a 20-frame stack, indices 4 to 8, five
        // StackTraceElements, are passed; how the array appears in the text is up to LogFormatter.
        final LogTuple ft = LogFormatter.format(msg, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param format
     * @param arg
     */
    public void errorStack(final String format, final Object arg) {
        // The frame array is passed after arg, so the formatter sees the caller's value first and
        // the frames second.
        final LogTuple ft = LogFormatter.format(format, arg, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param format
     * @param arg1
     * @param arg2
     */
    public void errorStack(final String format, final Object arg1, final Object arg2) {
        final LogTuple ft = LogFormatter.format(format, arg1, arg2, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param format
     * @param arguments
     */
    public void errorStack(final String format, final Object... arguments) {
        // In the varargs form, the frames are a separate argument after the arguments array, not
        // an element added to it.
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param msg
     * @param t
     */
    public void errorStack(final String msg, final Throwable t) {
        // Here t is a formatting argument next to the frames rather than going straight to
        // callAppenders; the Throwable logged is whatever the LogTuple returns.
        final LogTuple ft = LogFormatter.format(msg, t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param t
     */
    public void errorStack(final Throwable t) {
        // An empty format with t and the frames gives neither of them a placeholder; what reaches
        // the log is whatever the returned LogTuple carries.
        final LogTuple ft = LogFormatter.format("", t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * errorStack()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void errorStack(final Throwable t, final String format, final Object... arguments) {
        // Combines the caller's format and arguments with t and the frames, passed in that order
        // after the arguments array.
        final LogTuple ft =
                LogFormatter.arrayFormat(format, arguments, t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.ERROR, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatal()
     *
     * @param msg
     */
    public void fatal(final String msg) {
        // FATAL has no SLF4J method, so the fatal family exists only on this class; like error, it
        // logs without any enabled check.
        callAppenders(Level.FATAL, msg, null);
    }

    /**
     * fatal()
     *
     * @param format
     * @param arg
     */
    public void fatal(final String format, final Object arg) {
        final LogTuple ft = LogFormatter.format(format, arg);
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatal()
     *
     * @param format
     * @param arg1
     * @param arg2
     */
    public void fatal(final String format, final Object arg1, final Object arg2) {
        final LogTuple ft = LogFormatter.format(format, arg1, arg2);
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatal()
     *
     * @param format
     * @param arguments
     */
    public void fatal(final String format, final Object... arguments) {
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments);
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatal()
     *
     * @param msg
     * @param t
     */
    public void fatal(final String msg, final Throwable t) {
        callAppenders(Level.FATAL, msg, t);
    }

    /**
     * fatal()
     *
     * @param t
     */
    public void fatal(final Throwable t) {
        callAppenders(Level.FATAL, "", t);
    }

    /**
     * fatal()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void fatal(final Throwable t, final String format, final Object... arguments) {
        // Throwable-first FATAL form; t goes to arrayFormat after the arguments, exactly as in the
        // error version.
        final LogTuple ft = LogFormatter.arrayFormat(format, arguments, t);
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param msg
     */
    public void fatalStack(final String msg) {
        // FATAL counterpart of errorStack(String): the same DEFAULT_START and DEFAULT_LEVEL window
        // of frames is captured and passed after the format.
        final LogTuple ft = LogFormatter.format(msg, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param format
     * @param arg
     */
    public void fatalStack(final String format, final Object arg) {
        final LogTuple ft = LogFormatter.format(format, arg, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param format
     * @param arg1
     * @param arg2
     */
    public void fatalStack(final String format, final Object arg1, final Object arg2) {
        final LogTuple ft = LogFormatter.format(format, arg1, arg2, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param format
     * @param arguments
     */
    public void fatalStack(final String format, final Object... arguments) {
        // FATAL varargs form: the frames follow the arguments array as a separate argument, as in
        // errorStack.
        final LogTuple ft =
                LogFormatter.arrayFormat(format, arguments, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param msg
     * @param t
     */
    public void fatalStack(final String msg, final Throwable t) {
        final LogTuple ft = LogFormatter.format(msg, t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param t
     */
    public void fatalStack(final Throwable t) {
        final LogTuple ft = LogFormatter.format("", t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * fatalStack()
     *
     * @param t
     * @param format
     * @param arguments
     */
    public void fatalStack(final Throwable t, final String format, final Object... arguments) {
        // FATAL form combining format, arguments, t and the frames, passed in the same order as in
        // the ERROR version.
        final LogTuple ft =
                LogFormatter.arrayFormat(format, arguments, t, getStackTrace(DEFAULT_START, DEFAULT_LEVEL));
        callAppenders(Level.FATAL, ft.getMessage(), ft.getThrowable());
    }

    /**
     * getCallThreadStack()
     *
     * @param level
     * @return
     */
    public String getCallThreadStack(final int level) {
        // Returns the frame window as text in the style of a printed stack trace, where each frame
        // becomes a newline, four spaces, "at " and the frame's toString(). level sets how many
        // frames to include, raised to 1 if lower, starting at DEFAULT_START. Example: level 2
        // with enough depth yields "\n    at X\n    at Y" for the two frames X and Y.
        final StackTraceElement[] stacks = getStackTrace(DEFAULT_START, level);
        // 1 << 5 is only the starting capacity of 32 characters; the builder grows as frames are
        // appended.
        final StringBuilder sb = new StringBuilder(1 << 5);
        for (final StackTraceElement stack : stacks) {
            sb.append("\n    at ").append(stack);
        }
        return sb.toString();

    }

    /**
     * callAppenders()
     *
     * @param level
     * @param message
     * @param t
     */
    private void callAppenders(final Level level, final String message, final Throwable t) {
        // The marker-less path reuses the four-argument method with a null marker, which getMarker
        // returns unchanged as null.
        this.callAppenders(level, null, message, t);
    }

    /**
     * callAppenders()
     *
     * @param level
     * @param marker
     * @param message
     * @param t
     */
    private void callAppenders(final Level level, final Marker marker, final String message,
            final Throwable t) {
        // Order matters: the ids must be in ThreadContext before logMessage creates the event, so
        // layouts can read them with patterns such as %X{tenant_id}. They are removed right
        // afterwards so they do not stay on this thread for other logging.
        setMDC();
        // SimpleMessage keeps the finished text as is, so Log4j makes no second pass over
        // placeholders; fqcn marks where Log4j starts looking for the caller's frame.
        this.log4j.logMessage(this.fqcn, level, getMarker(marker), new SimpleMessage(message), t);
        // cleanMDC removes both keys every time, including values that other code put into
        // ThreadContext under the same names before this call.
        cleanMDC();
    }

    /**
     * setMDC()
     */
    private void setMDC() {
        try {
            // Ids are set only while a system context exists; without one, the keys keep whatever
            // values they already had until cleanMDC removes them.
            if (ContextManager.getSystemContext() != null) {
                ThreadContext.put(LogMDC.TENANT_MDC_KEY, ContextManager.getCurrentTenantId(""));
                ThreadContext.put(LogMDC.TRACKER_MDC_KEY, ContextManager.getCurrentTrackerId(""));
            }
        } catch (final Exception e) {
            // Any exception while reading the context is swallowed and both keys are cleared. A
            // half-filled pair, such as tenant set and tracker failed, never reaches the event,
            // and the log call still goes ahead.
            this.cleanMDC();
        }
    }

    /**
     * cleanMDC()
     */
    private void cleanMDC() {
        // Removing an absent key leaves ThreadContext unchanged, so this runs without effect when
        // setMDC stored nothing.
        ThreadContext.remove(LogMDC.TENANT_MDC_KEY);
        ThreadContext.remove(LogMDC.TRACKER_MDC_KEY);
    }

    /**
     * getStackTrace()
     *
     * @param start
     * @param level
     * @return
     */
    static final StackTraceElement[] getStackTrace(final int start, int level) {
        // Requests below one frame are raised to one, so level 0 or -3 still return a single
        // frame, subject to the stack length.
        level = Math.max(level, 1);
        // Index 0 is the top of the stack, the most recent call; higher indices move outward
        // toward the thread's entry point.
        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        final int len = stacks.length;
        // end is capped at the stack length: start 4 and level 5 on a 7-frame stack give end 7 and
        // three frames. A stack shorter than start makes end smaller than start, and copyOfRange
        // then throws IllegalArgumentException.
        final int end = Math.min(level + start, len);
        return Arrays.copyOfRange(stacks, start, end);
    }

    /**
     * getMarker()
     *
     * @param marker
     * @return
     */
    private static org.apache.logging.log4j.Marker getMarker(final Marker marker) {
        // Returns null for a null marker without touching the marker factory; null tells the Log4j
        // calls that no marker applies.
        org.apache.logging.log4j.Marker result = null;
        if (marker == null) {
            return result;
        }

        // A marker already of type Log4jMarker is unwrapped directly. Otherwise, if the marker
        // factory bound through SLF4J's StaticMarkerBinder is a Log4jMarkerFactory, that factory
        // converts the foreign marker, and the result, cast to Log4jMarker, is unwrapped. With any
        // other factory the method returns null, so the marker is dropped from both enabled checks
        // and writes.
        if (marker instanceof Log4jMarker) {
            // CHECKSTYLE:OFF
            final Log4jMarker log4jMarker = (Log4jMarker) marker;
            // CHECKSTYLE:ON
            result = log4jMarker.getLog4jMarker();
        } else if (StaticMarkerBinder.SINGLETON.getMarkerFactory() instanceof Log4jMarkerFactory) {
            // CHECKSTYLE:OFF
            final Log4jMarkerFactory factory =
                    (Log4jMarkerFactory) StaticMarkerBinder.SINGLETON.getMarkerFactory();
            // CHECKSTYLE:ON
            // CHECKSTYLE:OFF
            final Log4jMarker starMarker = (Log4jMarker) factory.getMarker(marker);
            // CHECKSTYLE:ON
            result = starMarker.getLog4jMarker();
        }
        return result;
    }

}
