package com.huawei.mateinfo.sdk.common.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorConfig;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorType;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorUtils;
import com.huawei.mateinfo.sdk.common.concurrent.executor.grouped.GroupedExecutorService;
import com.huawei.mateinfo.sdk.common.concurrent.executor.grouped.GroupedRunnable;
import com.huawei.mateinfo.sdk.common.concurrent.executor.striped.StripedExecutorService;
import com.huawei.mateinfo.sdk.common.concurrent.executor.striped.StripedRunnable;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

/**
 * Grouped and striped executors: one key runs in order, different keys run in parallel.
 */
public class ExecutorsTest {
    @BeforeAll
    public static void env() {
        // Gives MateInfoEnv a plain environment of system properties and variables before any
        // executor is built.
        MateInfoEnv.getInstance().setEnvironment(new StandardEnvironment());
    }

    /**
     * The first task of key "a" records 0 only if a task of another key ran while it was blocked.
     */
    private static Runnable blockingFirstTask(CountDownLatch otherKeyRan, List<Integer> order) {
        return () -> {
            try {
                // Only finishes when the task of the other key ran meanwhile, i.e. in parallel.
                otherKeyRan.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // If the other key did not run within 5 seconds, -1 is recorded and the order
            // assertion fails.
            order.add(otherKeyRan.getCount() == 0 ? 0 : -1);
        };
    }

    @Test
    public void groupedTasksOfOneKeyRunInOrderOtherKeysInParallel() throws Exception {
        ExecutorConfig config = new ExecutorConfig();
        config.setName("grouped");
        config.setType(ExecutorType.GROUPED);
        config.setGroupPoolSize(1);
        config.setMaxPoolSize(2);
        config.setQueueCapacity(100);
        ExecutorService executor = ExecutorUtils.createExecutorService(config);

        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch otherKeyRan = new CountDownLatch(1);
        Runnable first = blockingFirstTask(otherKeyRan, order);
        // This future is not kept. Tasks of "a" run in order, so its entry 0 comes before tasks 1
        // to 5 finish.
        executor.submit(grouped("a", first));
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            int n = i;
            futures.add(executor.submit(grouped("a", () -> order.add(n))));
        }
        // One core thread (group pool size 1) is busy with "a"; tasks of other keys wait in the
        // shared queue until it holds more than the max pool size, then a second thread starts.
        for (String key : List.of("b", "c", "d", "e")) {
            futures.add(executor.submit(grouped(key, otherKeyRan::countDown)));
        }
        // A 5-second bound on each future makes a stuck executor fail the test instead of hanging
        // it.
        for (Future<?> future : futures) {
            future.get(5, TimeUnit.SECONDS);
        }
        executor.shutdown();
        // 0 first shows the keys ran in parallel. 1 to 5 after it shows tasks of one key kept
        // their order.
        assertEquals(List.of(0, 1, 2, 3, 4, 5), order);
    }

    @Test
    public void stripedTasksOfOneKeyRunInOrderOtherKeysInParallel() throws Exception {
        // "a" and "b" hash to different stripes of two.
        StripedExecutorService executor = new StripedExecutorService(2);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch otherKeyRan = new CountDownLatch(1);
        executor.submit(striped("a", blockingFirstTask(otherKeyRan, order)));
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            int n = i;
            futures.add(executor.submit(striped("a", () -> order.add(n))));
        }
        // Waiting on "b" first releases the blocked "a" task, so the futures of "a" can finish.
        executor.submit(striped("b", otherKeyRan::countDown)).get(5, TimeUnit.SECONDS);
        for (Future<?> future : futures) {
            future.get(5, TimeUnit.SECONDS);
        }
        executor.shutdown();
        assertEquals(List.of(0, 1, 2, 3, 4, 5), order);
    }

    @Test
    public void shutdownRunsQueuedTasksAndAwaitTerminationKeepsItsTimeout() throws Exception {
        GroupedExecutorService grouped = new GroupedExecutorService(1, 2);
        CountDownLatch release = new CountDownLatch(1);
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            futures.add(grouped.submit(grouped("a", () -> Uninterruptibles.awaitUninterruptibly(release))));
        }
        // Shutdown comes right after submitting. All three tasks must still finish once released,
        // so queued tasks are not dropped.
        grouped.shutdown();
        release.countDown();
        for (Future<?> future : futures) {
            future.get(5, TimeUnit.SECONDS);
        }

        // The task ignores the interrupt of shutdown and runs until released (or for 20 s).
        StripedExecutorService striped = new StripedExecutorService(1);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        striped.submit(() -> {
            started.countDown();
            Uninterruptibles.awaitUninterruptibly(done, 20, TimeUnit.SECONDS);
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        striped.shutdown();
        long start = System.nanoTime();
        // awaitTermination must return false after its own 100 ms, not block until the task ends.
        assertFalse(striped.awaitTermination(100, TimeUnit.MILLISECONDS));
        // The 5-second bound catches a wait that ran until the task finished, up to its 20
        // seconds.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 5000);
        done.countDown();
        // After the task is released, termination follows within the timeout.
        assertTrue(striped.awaitTermination(10, TimeUnit.SECONDS));
    }

    /**
     * Wraps a body with a fixed group key. Tasks sharing a key are ordered by the executor.
     */
    private static GroupedRunnable grouped(String key, Runnable body) {
        return new GroupedRunnable() {
            @Override
            public String getGroup() {
                return key;
            }

            @Override
            public void run() {
                body.run();
            }
        };
    }

    private static StripedRunnable striped(String key, Runnable body) {
        return new StripedRunnable() {
            @Override
            public String getStripe() {
                return key;
            }

            @Override
            public void run() {
                body.run();
            }
        };
    }
}
