/*
 * Returns the instances whose resolved names appear in the given list.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class NameBasedSpisSelector<T> implements SpisSelector<T> {
    private final List<String> names;

    /**
     * The varargs array is wrapped in a fixed-size list.
     */
    public NameBasedSpisSelector(String... names) {
        this.names = Arrays.asList(names);
    }

    public static <T> NameBasedSpisSelector<T> create(String name) {
        return new NameBasedSpisSelector<T>(name);
    }

    @Override
    public List<T> selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Output order follows the map's iteration order, not the order of the names; repeating a
        // name does not repeat its instance.
        return map.entrySet().stream()
                .filter(entry -> names.contains(entry.getKey()))
                .map(entry -> entry.getValue().getValue())
                .collect(Collectors.toList());
    }
}
