/*
 * Returns all instances ordered from highest to lowest priority.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class PriorityBasedSpisSelector<T> implements SpisSelector<T> {
    public static <T> PriorityBasedSpisSelector<T> create() {
        return new PriorityBasedSpisSelector<T>();
    }

    @Override
    public List<T> selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // 1st Pair: MateInfoSpi,2nd Pair: Spi Instance
        List<Pair<MateInfoSpi, T>> spis = Lists.newArrayList(map.values());
        // Descending order, e.g. priorities -1, 5, 3 give 5, 3, -1; ties keep the map's order.
        spis.sort((o1, o2) -> Integer.compare(o2.getKey().priority(), o1.getKey().priority()));
        // Returns a lazily transformed view over the sorted copy, or an immutable empty list for
        // an empty map.
        return spis.size() > 0 ? Lists.transform(spis, Pair::getValue) : Collections.<T>emptyList();
    }
}
