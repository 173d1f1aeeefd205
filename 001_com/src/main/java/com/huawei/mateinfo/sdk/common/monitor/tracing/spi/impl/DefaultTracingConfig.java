/*
 * Supplies tracing settings from MateInfoEnv properties under mateinfo.sdk.tracing, reading each
 * property on every call with a fixed default. By default tracing is off, the collector is a local
 * one on port 9411 and the sample rate is 0.1. It is registered as the SPI implementation named
 * default with priority -1.
 */
package com.huawei.mateinfo.sdk.common.monitor.tracing.spi.impl;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.monitor.tracing.spi.TracingConfig;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description:
 * ZIPKIN 默认配置
 */
@MateInfoSpi(name = "default", priority = -1)
public class DefaultTracingConfig  implements TracingConfig{

    private static final String CONFIG_KEY_TRACING_ENABLED = "mateinfo.sdk.tracing.enabled";

    private static final String CONFIG_KEY_TRACING_COLLECTOR_ADDRESS = "mateinfo.sdk.tracing.collector.address";

    private static final String CONFIG_KEY_TRACING_SAMPLER_PERCENTAGE = "mateinfo.sdk.tracing.sampler.percentage";

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTracingConfig.class);

    /**
     * An unset property means tracing is off.
     */
    @Override
    public boolean getTracingEnabled() {
        return MateInfoEnv.getInstance().getProperty(CONFIG_KEY_TRACING_ENABLED, Boolean.class, false);
    }

    @Override
    public String getTracingCollectorAddress() {
        String zipkinCollectorAddress = MateInfoEnv.getInstance().getProperty(CONFIG_KEY_TRACING_COLLECTOR_ADDRESS, "http://127.0.0.1:9411");
        if (zipkinCollectorAddress.startsWith("http://")) {
            LOGGER.warn("get default tracing collector address {} through http", zipkinCollectorAddress);
        } else {
            LOGGER.info("get default tracing collector address {} through https", zipkinCollectorAddress);
        }
        return zipkinCollectorAddress;
    }

    @Override
    public float getSamplerPercentage() {
        // Returns 0.1 when unset. The value is not range-checked here;
        // ZipkinTracingAutoConfiguration.getSampler maps out-of-range rates.
        return MateInfoEnv.getInstance().getProperty(CONFIG_KEY_TRACING_SAMPLER_PERCENTAGE, Float.class, SAMPLER_PERCENTAGE_DEFAULT);
    }
}
