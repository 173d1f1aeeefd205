package com.huawei.mateinfo.sdk.common.monitor.tracing.spring.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brave.Tracing;
import brave.handler.MutableSpan;
import brave.handler.SpanHandler;
import brave.propagation.TraceContext;
import brave.propagation.TraceContextOrSamplingFlags;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

/**
 * What the configured tracing hands to the sender, which encodes a span when its handler runs.
 */
class ZipkinTracingAutoConfigurationTest {
    @AfterEach
    void clear() {
        ContextManager.clearAll();
    }

    @Test
    void senderReportsTheRenamedSpanWithTheContextTags() {
        MateInfoEnv.getInstance().setEnvironment(new StandardEnvironment());
        List<MutableSpan> reported = new ArrayList<>();
        ZipkinTracingAutoConfiguration configuration = new ZipkinTracingAutoConfiguration() {
            @Override
            SpanHandler getSenderSpanHandler() {
                return new SpanHandler() {
                    @Override
                    public boolean end(TraceContext context, MutableSpan span, Cause cause) {
                        reported.add(new MutableSpan(span));
                        return true;
                    }
                };
            }
        };
        ContextManager.setCurrentTenantId("tenant-1");
        try (Tracing tracing = configuration.zipkinTracing(configuration.zipkinCurrentTraceContext())) {
            tracing.setNoop(false);
            tracing.tracer().nextSpan(TraceContextOrSamplingFlags.SAMPLED).name("GET")
                .tag("http.method", "GET").tag("http.path", "/users").start().finish();
        }
        assertEquals("GET /users", reported.get(0).name());
        assertEquals("tenant-1", reported.get(0).tag("gde.tenant_id"));
    }
}
