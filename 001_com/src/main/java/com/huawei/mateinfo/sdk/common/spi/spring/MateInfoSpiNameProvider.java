/*
 * Supplies the extension name that MateInfoSpiNameFactoryBean looks up on each call.
 */
package com.huawei.mateinfo.sdk.common.spi.spring;

public interface MateInfoSpiNameProvider {

    String determineSpiName();
}
