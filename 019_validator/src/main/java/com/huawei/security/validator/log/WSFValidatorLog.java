/*
 * Gives all validator classes one shared SLF4J logger, created once for this class.
 */
package com.huawei.security.validator.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles log factory.
 */
public final class WSFValidatorLog {

    private static final Logger LOG = LoggerFactory.getLogger(WSFValidatorLog.class);

    private WSFValidatorLog() {
        super();
    }

    public static Logger getLogger() {
        return LOG;
    }

}
