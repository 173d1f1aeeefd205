package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class RandomSpiSelector<T> implements SpiSelector<T> {
    @Override
    public T selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Picks the first value in map iteration order rather than a random one, and null when the
        // map is empty.
        return map.isEmpty() ? null : map.values().iterator().next().getValue();
    }
}
