/*
 * Picks an SPI implementation by name on every call. The proxy's type is spiClass, and each
 * invocation asks spiNameProvider for a name, then looks that name up among the spiClass
 * implementations through MateInfoServiceLoader. Both setters must run before the first proxied
 * call.
 */
package com.huawei.mateinfo.sdk.common.spi.spring;

import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;

public class MateInfoSpiNameFactoryBean<T> extends AbstractMateInfoSpiFactoryBean<T> {

    private Class<? extends T> spiClass;

    private MateInfoSpiNameProvider spiNameProvider;

    public Class<? extends T> getSpiClass() {
        return spiClass;
    }

    public void setSpiClass(Class<? extends T> spiClass) {
        this.spiClass = spiClass;
    }

    public MateInfoSpiNameProvider getSpiNameProvider() {
        return spiNameProvider;
    }

    public void setSpiNameProvider(MateInfoSpiNameProvider spiNameProvider) {
        this.spiNameProvider = spiNameProvider;
    }

    @Override
    protected Class<? extends T> determineObjectType() {
        return spiClass;
    }

    @Override
    protected T determineTargetInstance() {
        // The name is read on each call, so a provider can switch implementations at runtime.
        String name = spiNameProvider.determineSpiName();
        return MateInfoServiceLoader.load(spiClass).get(name);
    }
}
