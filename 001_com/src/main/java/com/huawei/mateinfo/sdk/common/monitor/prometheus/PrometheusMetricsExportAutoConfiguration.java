/*
 * Registers Prometheus's process-wide CollectorRegistry.defaultRegistry as the CollectorRegistry
 * bean, but only when the context defines no other CollectorRegistry, so collectors registered
 * statically and through Spring share one registry.
 */
package com.huawei.mateinfo.sdk.common.monitor.prometheus;

import io.prometheus.client.CollectorRegistry;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Prometheus Collector Registry自动配置类
 */
@Configuration("mateinfo.sdk.PrometheusMetricsExportAutoConfiguration")
public class PrometheusMetricsExportAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    public CollectorRegistry collectorRegistry() {
        return CollectorRegistry.defaultRegistry;
    }
}
