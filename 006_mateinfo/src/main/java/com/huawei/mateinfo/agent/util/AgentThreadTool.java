/*
 * Builds single-thread executors whose threads are named from a given prefix plus a counter. Each
 * thread carries an uncaught-exception handler: either the caller's own or a default one that logs
 * the thread name and the error.
 */
package com.huawei.mateinfo.agent.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desc 线程工具
 */
public class AgentThreadTool {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentThreadTool.class);

    public static ExecutorService newSingleThreadPool(String threadName) {
        return Executors.newSingleThreadExecutor(createFactory(threadName));
    }

    public static ExecutorService newSingleThreadPool(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        return Executors.newSingleThreadExecutor(createFactory(threadName, uncaughtExceptionHandler));
    }

    public static ThreadFactory createFactory(String threadName) {
        // With the prefix "upload", the name format gives threads named "upload-pool-0", then
        // "upload-pool-1" if the factory has to create another thread.
        return new ThreadFactoryBuilder().setUncaughtExceptionHandler(AgentThreadTool::handlerThreadException)
                .setNameFormat(threadName + "-pool-%d")
                .build();
    }

    public static ThreadFactory createFactory(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        return new ThreadFactoryBuilder().setUncaughtExceptionHandler(uncaughtExceptionHandler)
                .setNameFormat(threadName + "-pool-%d")
                .build();
    }

    /**
     * 打印UncaughtException
     */
    private static void handlerThreadException(Thread thread, Throwable throwable) {
        // Passing the throwable as the extra last argument, after the one placeholder, makes SLF4J
        // log its stack trace and not just the thread name.
        LOGGER.error("Thread:{} occur unexpected exception", thread.getName(), throwable);
    }

}
