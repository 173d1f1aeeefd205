/*
 * Runs alarm-sending tasks on one static thread pool, which is created when the class loads and is
 * stopped by shutdown. submitTask hands a task to the pool and returns its Future. After shutdown,
 * submitTask logs an error and returns null instead. The pool holds no backlog: a task runs on an
 * idle or newly started thread, up to 16, or else is rejected, logged and dropped. Threads come
 * from the nested factory, which numbers them in sequence and makes them non-daemon.
 */
package com.huawei.gtscloud.alarmsdk.util;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送告警线程池
 *
 */
public class SendAlarmThreadPoolManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendAlarmThreadPoolManager.class);

    /**
     * Guards shutdown so that concurrent calls stop and clear the pool only once.
     */
    private static final Object LOCK_OBJECT = new Object();

    /**
     * Four core threads stay alive, while threads above that, up to 16, end after 60 idle seconds.
     */
    private static final int MIN_THREAD_NUM = 4;
    private static final int MAX_THREAD_NUM = 16;
    private static final long THREAD_KEEPALIVE_TIME = 60L;

    /**
     * Null after shutdown. Nothing in this class creates the pool again, because startup runs only
     * from the static block.
     */
    private static ThreadPoolExecutor normalExecutor;

    static {
        startup();
    }

    private static void startup() {
        SendAlarmThreadFactory sendAlarmThreadFactory = new SendAlarmThreadFactory();
        // SynchronousQueue stores no tasks, so once all 16 threads are busy any further submit
        // goes straight to the rejection handler.
        normalExecutor = new ThreadPoolExecutor(MIN_THREAD_NUM, MAX_THREAD_NUM, THREAD_KEEPALIVE_TIME,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), sendAlarmThreadFactory,
            (Runnable r, ThreadPoolExecutor exe) -> {
                // The handler only logs, so a rejected task is dropped and no exception reaches
                // the caller of submitTask.
                LOGGER.error("Queue is full! Reject task！current queue size:{}.", exe.getQueue().size());

            });
        LOGGER.info("SendAlarmThreadPoolManager started.");
    }

    /**
     * shutdown the SendAlarmThreadPoolManager
     */
    public static void shutdown() {
        synchronized (LOCK_OBJECT) {
            if (normalExecutor == null) {
                LOGGER.warn("SendAlarmThreadPoolManager is already stopped.");
                return;
            }
            // shutdown lets running tasks finish and refuses new ones, but it does not wait for
            // them.
            normalExecutor.shutdown();
            normalExecutor = null;
            LOGGER.debug("SendAlarmThreadPoolManager stopped.");
        }
    }

    /**
     * Submit commands to the thread pool
     * 
     * @param task task
     * @return Future
     */
    public static Future<?> submitTask(Runnable task) {
        // Once the pool is stopped this returns null, so callers must check the result before
        // using it as a Future.
        if (normalExecutor != null) {
            // submit wraps the task, so an exception it throws is kept in the Future and never
            // reaches the factory's uncaught-exception handler.
            return normalExecutor.submit(task);
        } else {
            LOGGER.error("Failed to submit task,the normalExecutor is null");
            return null;
        }
    }

    private static final class SendAlarmThreadFactory implements ThreadFactory {
        private static final String NAME_PREFIX = "pool-alarm-thread-";
        private static final Object LOCK_OBJECT = new Object();
        /**
         * Starts at 1, so threads are named pool-alarm-thread-1, pool-alarm-thread-2 and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        SendAlarmThreadFactory(){

        }

        /**
         * 新建线程
         *
         * @param runnable runnable
         * @return 新线程
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // A null thread group lets Thread pick the group, normally the creating thread's own.
            Thread newThread = new Thread(null, runnable, NAME_PREFIX + threadNumber.getAndIncrement());
            newThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    LOGGER.error("newThread uncaughtException " + thread.getName() + " {}", throwable.getMessage());
                }
            });

            synchronized (LOCK_OBJECT) {
                // A new thread inherits daemon status from the thread that creates it. Forcing
                // non-daemon means live pool threads keep the JVM running until they end.
                if (newThread.isDaemon()) {
                    newThread.setDaemon(false);
                }
            }

            return newThread;
        }
    }
}
