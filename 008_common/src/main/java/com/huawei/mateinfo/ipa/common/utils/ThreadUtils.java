package com.huawei.mateinfo.ipa.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread helpers without checked exceptions.
 */
public final class ThreadUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {
    }

    /**
     * Sleeps for the given time. An interrupt ends the sleep early and is kept as the thread's
     * interrupt flag, so loops that check it can stop.
     *
     * @param millis time to sleep in milliseconds
     */
    public static void sleep(long millis) {
        try {
            // A negative time throws IllegalArgumentException from Thread.sleep.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LOGGER.warn("Sleep interrupted.");
            // Throwing InterruptedException cleared the flag; setting it again keeps the interrupt
            // visible to callers.
            Thread.currentThread().interrupt();
        }
    }
}
