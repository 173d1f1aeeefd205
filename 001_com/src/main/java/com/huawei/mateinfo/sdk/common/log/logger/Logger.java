/*
 * Final concrete LogAware subclass that adds nothing to logging and offers two static getLogger
 * helpers. Each helper builds a new Log4jLoggerFactory per call. The name-based helper casts the
 * factory's result to Logger, while the Class-based one returns the factory result unchanged.
 */
package com.huawei.mateinfo.sdk.common.log.logger;

import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

public final class Logger extends LogAware {
    public Logger(final ExtendedLoggerWrapper log4j) {
        super(log4j);
    }

    /**
     * getLogger()
     * 
     * @param loggerName
     * @return
     */
    public static Logger getLogger(final String loggerName) {
        final Log4jLoggerFactory factory = new Log4jLoggerFactory();
        return (Logger) factory.getLogger(loggerName);
    }

    /**
     * getLogger()
     * 
     * @param clazz
     * @return
     */
    public static Logger getLogger(final Class<?> clazz) {
        final Log4jLoggerFactory factory = new Log4jLoggerFactory();
        return factory.getLogger(clazz);
    }

}
