package com.huawei.mateinfo.sdk.common.log.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;
import org.slf4j.ILoggerFactory;

/**
 * slf4j logger factory that hands out this package's {@link Logger} over the log4j logger of the
 * same name. Loggers are shared by name.
 */
public class Log4jLoggerFactory implements ILoggerFactory {
    /**
     * One Logger per name for the whole JVM, shared by every factory instance.
     */
    private static final ConcurrentMap<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(final String name) {
        // computeIfAbsent builds at most one Logger per name, even under concurrent calls. A null
        // name throws NullPointerException from ConcurrentHashMap.
        return LOGGERS.computeIfAbsent(name, Log4jLoggerFactory::newLogger);
    }

    /**
     * getLogger()
     *
     * @param clazz class whose name is the logger name
     * @return Logger
     */
    public Logger getLogger(final Class<?> clazz) {
        return LOGGERS.computeIfAbsent(clazz.getName(), Log4jLoggerFactory::newLogger);
    }

    private static Logger newLogger(final String name) {
        final ExtendedLogger log4j = LogManager.getContext(false).getLogger(name);
        // The wrapper takes the log4j logger's own message factory, so parameter formatting
        // matches the wrapped logger.
        return new Logger(new ExtendedLoggerWrapper(log4j, name, log4j.getMessageFactory()));
    }
}
