package com.huawei.mateinfo.sdk.common.context;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brave.Span;
import brave.Tracing;

import com.huawei.mateinfo.sdk.common.context.thread.CommonRunnable;
import com.huawei.mateinfo.sdk.common.context.transfer.ExtractedContext;
import com.huawei.mateinfo.sdk.common.context.transfer.InjectContext;
import com.huawei.mateinfo.sdk.common.context.transfer.TransferContextHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Context carried into worker threads and over HTTP headers.
 */
public class ContextTransferTest {
    private static Tracing tracing;

    @BeforeAll
    public static void tracing() {
        tracing = Tracing.newBuilder().build();
    }

    @AfterAll
    public static void closeTracing() {
        // Closes the shared Tracing once all tests have run.
        tracing.close();
    }

    @AfterEach
    public void clear() {
        // Context is per thread, so values set in one test would otherwise still be there in the
        // next test on the same thread.
        ContextManager.clearAll();
    }

    @Test
    public void contextReachesPooledWorkerThread() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The worker thread exists before the context is set, so only the transfer can carry it.
        pool.submit(() -> { }).get();
        ContextManager.setCurrentTenantId("tenant-1");
        ContextManager.getCustomContext().set("k", "v");
        AtomicReference<String> seen = new AtomicReference<>();
        // A CommonRunnable carries the submitting thread's context. The plain lambda below carries
        // none.
        pool.submit(new CommonRunnable() {
            @Override
            protected void execute() {
                seen.set(ContextManager.getCurrentTenantId() + "/" + ContextManager.getCustomContext().get("k"));
            }
        }).get(5, TimeUnit.SECONDS);
        // getCurrentTenantId("") gives "" when no tenant is set, so the expected result ends in
        // "|".
        pool.submit(() -> seen.set(seen.get() + "|" + ContextManager.getCurrentTenantId(""))).get();
        pool.shutdown();
        // After the task the worker's own (empty) context is restored.
        assertEquals("tenant-1/v|", seen.get());
    }

    @Test
    public void contextSurvivesHeaderRoundTrip() {
        ContextManager.setCurrentTenantId("tenant-2");
        // A name with a space and non-ASCII characters shows that the header encoding round-trips.
        ContextManager.setCurrentUserName("张 三");
        ContextManager.setCurrentLocale(Locale.SIMPLIFIED_CHINESE);
        Span span = tracing.tracer().newTrace();
        InjectContext injectContext = new InjectContext();
        injectContext.setTraceContext(span.context());
        Map<String, String> headers = new HashMap<>();
        TransferContextHelper.injectAllContext(headers, Map::put, injectContext);
        // Clearing before extraction proves that the checked values come from the headers, not
        // from thread state.
        ContextManager.clearAll();

        // Extraction also sets the current thread's context, which the assertions below read.
        ExtractedContext extracted = TransferContextHelper.extractAllContext(headers, Map::get);
        assertEquals("tenant-2", ContextManager.getCurrentTenantId());
        assertEquals("张 三", ContextManager.getCurrentUserName());
        assertEquals(Locale.SIMPLIFIED_CHINESE, ContextManager.getCurrentLocale());
        assertEquals(span.context().traceIdString(),
            extracted.getTraceContextOrSamplingFlags().context().traceIdString());
    }
}
