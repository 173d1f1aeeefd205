package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * Helpers of the striped executor: interrupting a stripe thread and describing a starving stripe
 * (deadlock check, thread stack).
 */
public final class StripeUtils {
    private StripeUtils() {
    }

    /**
     * Interrupts the thread; a null thread (stripe never started) is ignored.
     *
     * @param thread thread
     */
    public static void interrupt(Thread thread) {
        // Only a started stripe has a thread, so the null check keeps stopping an idle stripe from
        // failing.
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Whether the JVM currently sees deadlocked threads.
     *
     * @return true if a deadlock is present
     */
    public static boolean deadlockPresent() {
        // findDeadlockedThreads returns null, not an empty array, when no thread is deadlocked, so
        // both cases mean false.
        long[] ids = ManagementFactory.getThreadMXBean().findDeadlockedThreads();
        return ids != null && ids.length > 0;
    }

    /**
     * Line separator.
     *
     * @return the system line separator
     */
    public static String nl() {
        return System.lineSeparator();
    }

    /**
     * Appends the state and stack of the thread with the given id.
     *
     * @param threadId thread id
     * @param sb target
     */
    public static void printStackTrace(long threadId, StringBuilder sb) {
        ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
        // A max depth of Integer.MAX_VALUE asks for the full stack. The result is null when the
        // thread has ended or the id is unknown.
        ThreadInfo info = mxBean.getThreadInfo(threadId, Integer.MAX_VALUE);
        if (info == null) {
            // A missing thread still leaves one line, so the report stays readable.
            sb.append("Thread not found: ").append(threadId).append(nl());
            return;
        }
        sb.append("Thread [name=\"").append(info.getThreadName()).append("\", id=").append(threadId)
            .append(", state=").append(info.getThreadState()).append(']').append(nl());
        for (StackTraceElement element : info.getStackTrace()) {
            sb.append("        at ").append(element).append(nl());
        }
    }
}
