package com.huawei.mateinfo.sdk.common.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestLimiterBuilder;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestRateLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.ConcurrencyLimiter;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.concurrency.checker.ConcurrencyLimiterFastFailChecker;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.RequestLimiterEndpoint;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.rate.monitor.RateLimiterResourceTypeStatus;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import java.time.Duration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

/**
 * Rate and concurrency limiters.
 */
public class LimiterTest {
    /**
     * Every test builds limiters, so the environment and the log level are set once before any of
     * them.
     */
    @BeforeAll
    public static void env() {
        MateInfoEnv.getInstance().setEnvironment(new StandardEnvironment());
        // INFO, as in Spring Boot: building a limiter logs its policy, whose Durations the JSON
        // mapper must write.
        Configurator.setLevel("com.huawei.mateinfo.sdk.common.concurrent.limiter", Level.INFO);
    }

    @Test
    public void rateLimiterRefusesPastItsPermits() {
        // Each test uses its own limiter name, and the endpoint below finds this limiter by that
        // name.
        RequestRateLimiter limiter = RequestLimiterBuilder.newRateLimiterBuilder("test-rate")
            .permitsPerSecond(1).build();
        // Both calls run well within one second, so the first one spends the single permit.
        assertTrue(limiter.tryAcquire("api"));
        assertFalse(limiter.tryAcquire("api"));
        // Each resource name has its own permits.
        assertTrue(limiter.tryAcquire("other"));
        assertEquals("RateLimiter", ((RateLimiterResourceTypeStatus) new RequestLimiterEndpoint()
            .collectLimiter("test-rate")).getLimiterType());
    }

    @Test
    public void concurrencyLimiterFailsFastOnceMarked() {
        RequestConcurrencyLimiter limiter = RequestLimiterBuilder.newConcurrencyLimiterBuilder("test-concurrency")
            .concurrencyCount(1).blockWaitTime(Duration.ofSeconds(10)).failFastCheckTimes(0).build();
        assertTrue(limiter.acquire("db"));
        // One checker run over a full pool marks the resource fail-fast.
        new ConcurrencyLimiterFastFailChecker((ConcurrencyLimiter) limiter).run();

        // A fail-fast refusal must come well before the 10 s block time. The 5 s bound leaves room
        // for a slow machine.
        long start = System.nanoTime();
        assertFalse(limiter.acquire("db"));
        assertTrue(Duration.ofNanos(System.nanoTime() - start).toMillis() < 5000);
        assertThrows(IllegalArgumentException.class, () -> limiter.tryAcquire("db", null));
        // Frees the permit taken above, so the pool is not left full.
        limiter.release("db");
    }

    @Test
    public void concurrencyLimiterCountsOnlyConsecutiveBusyChecks() {
        RequestConcurrencyLimiter limiter = RequestLimiterBuilder.newConcurrencyLimiterBuilder("test-scattered")
            .concurrencyCount(1).failFastCheckTimes(1).build();
        ConcurrencyLimiterFastFailChecker checker = new ConcurrencyLimiterFastFailChecker((ConcurrencyLimiter) limiter);
        // Busy, free, busy: no two busy checks in a row, so the resource must not fail fast.
        assertTrue(limiter.acquire("db"));
        checker.run();
        limiter.release("db");
        checker.run();
        assertTrue(limiter.acquire("db"));
        checker.run();
        // Reads the fail-fast flag from the resource context instead of inferring it from an
        // acquire.
        assertFalse(((ConcurrencyLimiter) limiter).getResourceContextMap().get("db").getFailFast().get());
        limiter.release("db");
    }
}
