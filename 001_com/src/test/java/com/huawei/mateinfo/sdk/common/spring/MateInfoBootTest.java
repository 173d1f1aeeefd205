package com.huawei.mateinfo.sdk.common.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import brave.Tracing;

import com.huawei.mateinfo.sdk.common.concurrent.limiter.monitor.RequestLimiterEndpoint;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import io.prometheus.client.CollectorRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * A Spring Boot context with the SDK's environment post-processor, initializer and
 * auto-configuration from META-INF/spring.factories.
 */
@SpringBootTest(classes = MateInfoBootTest.App.class, properties = "service_description.name=boot-test")
public class MateInfoBootTest {
    /**
     * Minimal application.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    public static class App {
    }

    @Autowired
    private ApplicationContext context;

    @Test
    public void contextLoadsDefaultsAndAutoConfiguredBeans() {
        MateInfoEnv env = MateInfoEnv.getInstance();
        // Comes from the test property service_description.name.
        assertEquals("boot-test", env.getServiceName());
        // The test sets neither property, so these values are SDK defaults added by the
        // environment post-processor.
        assertEquals("http://127.0.0.1:9411", env.getProperty("mateinfo.sdk.tracing.collector.address"));
        assertEquals(Boolean.FALSE, env.getProperty("mateinfo.sdk.tracing.enabled", Boolean.class));

        // The initializer hands the running context to SpringContext.
        assertSame(context, SpringContext.getApplicationContext());
        // The bean is the default registry, so collectors registered there are the ones exposed.
        assertSame(CollectorRegistry.defaultRegistry, context.getBean(CollectorRegistry.class));
        // getBean throws if the bean is missing, so these calls assert the auto-configured beans
        // exist.
        context.getBean(Tracing.class);
        context.getBean(RequestLimiterEndpoint.class);
    }
}
