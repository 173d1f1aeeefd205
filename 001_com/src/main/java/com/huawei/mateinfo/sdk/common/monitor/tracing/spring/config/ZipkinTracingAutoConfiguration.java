/*
 * Builds the Brave tracing beans for Spring: a thread-local CurrentTraceContext, a Tracing, and an
 * HttpTracing on top of it. The Tracing samples as TracingConfig says and passes each finished
 * span through three handlers. The TracingConfig is chosen by SPI once, in the constructor, and is
 * read again while the Tracing bean is built. Finished spans are renamed from their HTTP tags, get
 * tenant and user tags from ContextManager, and are then sent asynchronously over HTTP to the
 * collector. When tracing is disabled the Tracing bean is still created, but set to noop.
 */
package com.huawei.mateinfo.sdk.common.monitor.tracing.spring.config;

import brave.Tracing;
import brave.handler.MutableSpan;
import brave.handler.SpanHandler;
import brave.http.HttpTracing;
import brave.propagation.CurrentTraceContext;
import brave.propagation.ThreadLocalCurrentTraceContext;
import brave.propagation.TraceContext;
import brave.sampler.BoundarySampler;
import brave.sampler.Sampler;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;
import com.huawei.mateinfo.sdk.common.monitor.tracing.spi.TracingConfig;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import zipkin2.reporter.Sender;
import zipkin2.reporter.brave.AsyncZipkinSpanHandler;
import zipkin2.reporter.okhttp3.OkHttpSender;

/**
 * Description:
 * 默认的zipkin链路追踪数据采样和发送器配置
 */
@Configuration("mateinfo.sdk.ZipkinTracingAutoConfiguration")
public class ZipkinTracingAutoConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipkinTracingAutoConfiguration.class);

    private static final String TAG_HTTP_METHOD = "http.method";

    private static final String TAG_HTTP_PATH = "http.path";

    private static final String TAG_TENANT_ID = "gde.tenant_id";

    private static final String TAG_USERNAME= "gde.username";

    /**
     * Every later read of the sampler rate, the collector address and the enabled flag goes
     * through this one instance.
     */
    private TracingConfig tracingConfig;

    public ZipkinTracingAutoConfiguration() {
        // Picked from the TracingConfig SPI implementations by the priority-based selector;
        // DefaultTracingConfig is one of them.
        tracingConfig = MateInfoServiceLoader.load(TracingConfig.class).get(PriorityBasedSpiSelector.create());
    }

    SpanHandler getSenderSpanHandler() {
        // Appends the Zipkin v2 spans endpoint, so with the default local address the sender posts
        // to that host's /api/v2/spans path.
        String collectorAddress = tracingConfig.getTracingCollectorAddress() + "/api/v2/spans";
        Sender sender = OkHttpSender.create(collectorAddress);
        // Spans are queued and sent in the background, not on the thread that ends the span.
        return AsyncZipkinSpanHandler.create(sender);
    }

    @Bean
    Tracing zipkinTracing(CurrentTraceContext currentTraceContext) {
        // Span handlers run in the order added; the sender is last, so it reports the names and tags
        // set by the handlers before it.
        Tracing tracing = Tracing.newBuilder()
            .localServiceName(MateInfoEnv.getInstance().getServiceName())
            .currentTraceContext(currentTraceContext)
            .sampler(getSampler())
            .addSpanHandler(getHttpSpanHandler())
            .addSpanHandler(getContextSpanHandler())
            .addSpanHandler(getSenderSpanHandler())
            .build();

        // Noop is set after build. With mateinfo.sdk.tracing.enabled false or unset, the Tracing
        // still exists for the HttpTracing bean but records no spans.
        tracing.setNoop(!tracingConfig.getTracingEnabled());
        LOGGER.info("Init tracing, config={}", JacksonUtils.bean2Json(tracingConfig));
        return tracing;
    }

    private SpanHandler getContextSpanHandler() {
        return new SpanHandler() {
            @Override
            public boolean end(TraceContext context, MutableSpan span, Cause cause) {
                // A tag is added only if absent, so tenant and user values already on the span are
                // kept. The values are read from ContextManager at the moment the span ends.
                if (!span.tags().containsKey(TAG_TENANT_ID)) {
                    span.tag(TAG_TENANT_ID, ContextManager.getCurrentTenantId());
                }
                if (!span.tags().containsKey(TAG_USERNAME)) {
                    span.tag(TAG_USERNAME, ContextManager.getCurrentUserName());
                }
                // Returning true passes the span on to the next handler; returning false would
                // stop it before the sender.
                return true;
            }
        };
    }

    private SpanHandler getHttpSpanHandler() {
        return new SpanHandler() {
            @Override
            public boolean end(TraceContext context, MutableSpan span, Cause cause) {
                // Renames only spans that carry both HTTP tags and whose name equals the method
                // tag exactly. For example, name GET with http.method GET and http.path /orders
                // becomes "GET /orders", while a span already named otherwise keeps its name.
                if (span.tags().containsKey(TAG_HTTP_METHOD) && span.tags().containsKey(TAG_HTTP_PATH)) {
                    String tagMethod = span.tags().get(TAG_HTTP_METHOD);
                    String tagPath = span.tags().get(TAG_HTTP_PATH);
                    if (StringUtils.equals(span.name(), tagMethod)) {
                        span.name(tagMethod + " " + tagPath);
                    }
                }
                return true;
            }
        };
    }

    private Sampler getSampler() {
        Sampler sampler;
        // Exactly 1.0 always samples and exactly 0.0 never samples. A value strictly between uses
        // BoundarySampler at that rate, so 0.25 gives BoundarySampler.create(0.25). Anything else,
        // such as 1.5, -0.2 or NaN, falls to the else branch at 0.1.
        float percentage = tracingConfig.getSamplerPercentage();
        if (percentage == TracingConfig.SAMPLER_PERCENTAGE_ALWAYS) {
            sampler = Sampler.ALWAYS_SAMPLE;
        } else if (percentage == TracingConfig.SAMPLER_PERCENTAGE_NEVER) {
            sampler = Sampler.NEVER_SAMPLE;
        } else if (percentage < TracingConfig.SAMPLER_PERCENTAGE_ALWAYS &&
                percentage > TracingConfig.SAMPLER_PERCENTAGE_NEVER) {
            // BoundarySampler decides from the trace ID, so all spans of one trace share the same
            // decision.
            sampler = BoundarySampler.create(percentage);
        } else {
            // 默认采样
            sampler = BoundarySampler.create(TracingConfig.SAMPLER_PERCENTAGE_DEFAULT);
        }
        return sampler;
    }

    /**
     * 基于ThreadLocal的追踪上下文
     * @return Brave的Tracing Context
     */
    @Bean
    CurrentTraceContext zipkinCurrentTraceContext() {
        // The current span is held per thread, so work moved to another thread does not see it on
        // its own.
        return ThreadLocalCurrentTraceContext.newBuilder()
                .build();
    }

    /**
     * HTTP链路追踪
     * @param tracing Brave的Tracing对象
     * @return Http Tracing对象
     */
    @Bean
    HttpTracing zipkinHttpTracing(Tracing tracing) {
        // Wraps the configured Tracing with Brave's default HTTP parsing and sampling.
        return HttpTracing.create(tracing);
    }
}
