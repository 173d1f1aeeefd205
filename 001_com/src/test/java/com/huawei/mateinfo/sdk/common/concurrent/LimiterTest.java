package com.huawei.mateinfo.sdk.common.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestLimiterBuilder;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestRateLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.checker.ConcurrencyLimiterFastFailChecker;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

/**
 * Rate and concurrency limiters.
 */
public class LimiterTest {
    @BeforeAll
    public static void env() {
        MateInfoEnv.getInstance().setEnvironment(new StandardEnvironment());
    }

    @Test
    public void rateLimiterRefusesPastItsPermits() {
        RequestRateLimiter limiter = RequestLimiterBuilder.newRateLimiterBuilder("test-rate")
            .permitsPerSecond(1).build();
        assertTrue(limiter.tryAcquire("api"));
        assertFalse(limiter.tryAcquire("api"));
        // Each resource name has its own permits.
        assertTrue(limiter.tryAcquire("other"));
    }

    @Test
    public void concurrencyLimiterFailsFastOnceMarked() {
        RequestConcurrencyLimiter limiter = RequestLimiterBuilder.newConcurrencyLimiterBuilder("test-concurrency")
            .concurrencyCount(1).blockWaitTime(Duration.ofSeconds(10)).failFastCheckTimes(0).build();
        assertTrue(limiter.acquire("db"));
        // One checker run over a full pool marks the resource fail-fast.
        new ConcurrencyLimiterFastFailChecker((ConcurrencyLimiter) limiter).run();

        long start = System.nanoTime();
        assertFalse(limiter.acquire("db"));
        assertTrue(Duration.ofNanos(System.nanoTime() - start).toMillis() < 5000);
        assertThrows(IllegalArgumentException.class, () -> limiter.tryAcquire("db", null));
        limiter.release("db");
    }
}
