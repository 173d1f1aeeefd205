/*
 * Picks the single instance whose resolved name equals the given one.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class NameBasedSpiSelector<T> implements SpiSelector<T> {
    private final String name;

    public NameBasedSpiSelector(String name) {
        this.name = name;
    }

    public static <T> NameBasedSpiSelector<T> create(String name) {
        return new NameBasedSpiSelector<T>(name);
    }

    @Override
    public T selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Exact, case-sensitive key lookup; a name that no provider resolves to gives null.
        return map.containsKey(name) ? map.get(name).getValue() : null;
    }
}
