/*
 * Runs recurring background jobs on one shared pool of five daemon threads, either at a fixed rate
 * or with a fixed delay between runs. Each job is wrapped so that any Throwable is logged and
 * swallowed. Under ScheduledExecutorService rules, an exception escaping a run would cancel all
 * later runs of that job. The first run of every job waits 10 units of the time unit the caller
 * passes.
 */
package com.huawei.us.sdk.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorServicePoolUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutorServicePoolUtil.class);

    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE =
            Executors.newScheduledThreadPool(5, runnable -> {
                Thread thread = new Thread(runnable);
                thread.setUncaughtExceptionHandler((thd, exc) -> LOGGER.error(thd.getName() + " error!"));
                // Daemon threads let the JVM exit without this pool being shut down.
                thread.setDaemon(true);
                return thread;
            });

    private ExecutorServicePoolUtil() {
    }

    public static void setTaskWithFixedRate(Runnable runnable, long rate, TimeUnit unit) {
        SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                LOGGER.error("FixedRate exception happened in sdk scheduled executor", e);
            }
        }, 10L, rate, unit);
    }

    public static void setTaskWithFixedDelay(Runnable runnable, long delay, TimeUnit unit) {
        SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                LOGGER.error("FixedDelay exception happened in sdk scheduled executor", e);
            }
        }, 10L, delay, unit);
    }

}
