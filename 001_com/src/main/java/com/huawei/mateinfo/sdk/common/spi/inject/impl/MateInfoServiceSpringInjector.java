/*
 * Injector registered under the name "spring" that appends each received service to a static list
 * shared by all its instances, keeping duplicates if the same object arrives twice.
 */
package com.huawei.mateinfo.sdk.common.spi.inject.impl;

import com.huawei.mateinfo.sdk.common.spi.inject.MateInfoServiceInjector;

import java.util.ArrayList;
import java.util.List;

public class MateInfoServiceSpringInjector implements MateInfoServiceInjector {
    private static final List<Object> SERVICES = new ArrayList<Object>();

    @Override
    public String getName() {
        return "spring";
    }

    @Override
    public <T> void inject(T service) {
        SERVICES.add(service);
    }
}
