/*
 * Runs background retry loops keyed by string and lets callers poll whether each loop has
 * succeeded. setRetryTask submits a loop that calls the supplier until it returns true, and
 * records the loop's Future under the key. isSuccess reads that Future without blocking. A key
 * that was never submitted counts as success. A new submission under an existing key replaces the
 * recorded Future but does not cancel the earlier loop.
 */
package com.huawei.us.sdk.common.utils;

import com.huawei.us.sdk.common.config.SdkConfig;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryUtil.class);
    private static final ExecutorService RETRY_THREAD_EXECUTOR_SERVICE;
    /**
     * Holds milliseconds: the configured seconds times 1000, so the default of 60 gives 60000 for
     * Thread.sleep. A non-numeric setting throws NumberFormatException during class
     * initialisation.
     */
    private static final long RETRY_INTERVAL_SEC = Long.parseLong(
        SdkConfig.getStringValueByName("sdk.retry.interval.second", "60")) * 1000L;
    private static final Map<String, Future<Boolean>> RETRY_RESULT_MAP = new ConcurrentHashMap<>();

    static {
        // The SynchronousQueue holds no waiting tasks, so at most 8 loops run at once, and a ninth
        // submission while all 8 are busy throws RejectedExecutionException. With a keep-alive of
        // 0, idle threads above the first one end at once.
        RETRY_THREAD_EXECUTOR_SERVICE = new ThreadPoolExecutor(1, 8, 0L,
            TimeUnit.MILLISECONDS, new SynchronousQueue<>(), runnable -> {
            Thread thread = new Thread(runnable);
            thread.setUncaughtExceptionHandler((thd, exc) -> LOGGER.error(thd.getName() + " error!"));
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void setRetryTask(String key, Supplier<Boolean> supplier) {
        RETRY_RESULT_MAP.put(key, RETRY_THREAD_EXECUTOR_SERVICE.submit(getRetryCallable(supplier)));
    }

    /**
     * Calls the supplier until it returns true, sleeping the retry interval after each attempt.
     */
    private static Callable<Boolean> getRetryCallable(Supplier<Boolean> supplier) {
        return () -> {
            try {
                boolean retryResult = false;
                int count = 0;
                while (!retryResult) {
                    retryResult = supplier.get();
                    LOGGER.debug("retry count: {}", ++count);
                    // The sleep follows every attempt, including the successful one, so the Future
                    // completes one interval after the supplier first returns true.
                    Thread.sleep(RETRY_INTERVAL_SEC);
                }
                LOGGER.info("retry successfully");
                return true;
            } catch (Throwable e) {
                LOGGER.error("error occurred while retrying", e);
                return false;
            }
        };
    }

    public static boolean isSuccess(String key) {
        if (!RETRY_RESULT_MAP.containsKey(key)) {
            LOGGER.info("{} has none running retry task, treated as success", key);
            return true;
        }

        Future<Boolean> result = RETRY_RESULT_MAP.get(key);
        try {
            // A loop that is still running reads as not yet successful.
            if (!result.isDone()) {
                return false;
            }
            return result.get();
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("get {} retrying task result failed", key);
            return false;
        }
    }
}
