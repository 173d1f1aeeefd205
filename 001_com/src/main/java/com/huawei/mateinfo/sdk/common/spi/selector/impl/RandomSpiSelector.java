/*
 * Returns one instance chosen uniformly at random from the map's values.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.tuple.Pair;

public class RandomSpiSelector<T> implements SpiSelector<T> {
    /**
     * Copies the values into a list on each call and draws an index from 0 to size minus one.
     */
    @Override
    public T selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Picks a random value, and null when the map is empty.
        return map.isEmpty() ? null
                : Lists.newArrayList(map.values()).get(ThreadLocalRandom.current().nextInt(map.size())).getValue();
    }
}
