/*
 * Receives each service instance whose inject value equals getName.
 */
package com.huawei.mateinfo.sdk.common.spi.inject;

/**
 * 实现类需要通过SPI的方式置入
 */
public interface MateInfoServiceInjector {
    String getName();

    <T> void inject(T service);
}
