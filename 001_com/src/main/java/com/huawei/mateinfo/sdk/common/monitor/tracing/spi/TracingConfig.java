package com.huawei.mateinfo.sdk.common.monitor.tracing.spi;

/**
 * Description:
 * 链路追踪配置接口
 */

public interface TracingConfig {
    /**
     * 从不采样
     */
    static final float SAMPLER_PERCENTAGE_NEVER = 0.0f;

    /**
     * 默认采样率（10%）
     */
    static final float SAMPLER_PERCENTAGE_DEFAULT = 0.1f;

    /**
     * 总是采样
     */
    static final float SAMPLER_PERCENTAGE_ALWAYS = 1.0f;

    /**
     * 当前链路追踪配置是否可用
     * @return 是否可用
     */
    public boolean getTracingEnabled();

    /**
     * 链路追踪收集地址
     * @return 地址字符串
     */
    public String getTracingCollectorAddress();

    /**
     * 采样率，1即100%
     * @return 采样率
     */
    public float getSamplerPercentage();
}
