package com.huawei.mateinfo.sdk.common.concurrent.executor;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description: Create a `NamedThreadFactory` with thread named by the format: `<service-name>-<prefix>-thread-<counter>`,
 *      for example: `my-service-periodTask-thread-1`.
 * </p>
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(NamedThreadFactory.class);

    /**
     * ThreadFactoryBuilder for NamedThreadFactory
     *
     */
    private final ThreadFactoryBuilder builder = new ThreadFactoryBuilder();

    /**
     * ThreadFactory of delegate
     *
     */
    private final ThreadFactory delegate;

    /**
     * Constructor of NamedThreadFactory with thread name.
     *
     * @param prefix thread name
     */
    public NamedThreadFactory(final String prefix) {
        this(prefix, null);
    }

    /**
     * Constructor of NamedThreadFactory with name
     *
     * @param prefix the name of thread
     * @param uncaughtExceptionHandler uncaughtExceptionHandler
     */
    public NamedThreadFactory(
            final String prefix, final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.builder.setNameFormat(buildThreadNameFormat(prefix, true));
        if (null != uncaughtExceptionHandler) {
            this.builder.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        } else {
            // Without a caller handler, uncaught exceptions are logged with the thread name rather
            // than going to the default handler.
            this.builder.setUncaughtExceptionHandler((toThread, toThrowable) -> {
                LOGGER.error("Unexpected uncaught exception occurred, thread: " + toThread.getName(), toThrowable);
            });
        }
        // The factory is built once; later threads reuse the same name format and counter.
        delegate = this.builder.build();
    }

    /**
     * build thread name with prefix
     *
     * @param prefix prefix
     * @param uniqueId whether to add the service name and a thread counter
     * @return name
     */
    private static String buildThreadNameFormat(String prefix, boolean uniqueId) {
        String name = prefix;
        if (StringUtils.isBlank(prefix)) {
            // With a blank prefix, the simple name of the class that created this factory is used
            // instead, and it may be null.
            name = getParentCalledClassName(NamedThreadFactory.class);
        }

        if (uniqueId) {
            // Example: service "svc" with prefix "periodTask" gives "svc-periodTask-thread-%d",
            // and the builder fills in the counter starting at 0.
            name = MateInfoEnv.getInstance().getServiceName() + "-" + name + "-thread-%d";
        }

        return name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return delegate.newThread(runnable);
    }

    private static String getParentCalledClassName(Class<?> inner) {
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        String innerName = inner.getName();
        String clzName = null;
        for (int index = 0; index < traces.length; index++) {
            // The last frame has no caller after it, so the search gives up and returns null.
            if (index == traces.length - 1) {
                return null;
            }
            // The caller is the first frame right after this class's own frames, which skips this
            // class's constructor and helper calls.
            if (StringUtils.equals(traces[index].getClassName(), innerName)
                    && !StringUtils.equals(traces[index].getClassName(), traces[index + 1].getClassName())) {
                clzName = traces[index + 1].getClassName();
                String[] tmpArr = clzName.split("\\.");
                return tmpArr[tmpArr.length - 1];
            }
        }
        return null;
    }
}
