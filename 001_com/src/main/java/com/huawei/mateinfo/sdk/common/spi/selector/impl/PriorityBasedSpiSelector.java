/*
 * Returns the single instance with the highest priority, or null for an empty map.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class PriorityBasedSpiSelector<T> implements SpiSelector<T> {
    public static <T> PriorityBasedSpiSelector<T> create() {
        return new PriorityBasedSpiSelector<T>();
    }

    @Override
    public T selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // 1st Pair: MateInfoSpi,2nd Pair: Spi Instance
        List<Pair<MateInfoSpi, T>> spis = Lists.newArrayList(map.values());
        // Descending order: priorities -1, 5, 3 sort to 5, 3, -1 and 5 wins. The sort is stable,
        // so ties keep the map's order.
        Collections.sort(spis, (o1, o2) -> Integer.compare(o2.getKey().priority(), o1.getKey().priority()));
        return spis.size() > 0 ? spis.get(0).getValue() : null;
    }
}
