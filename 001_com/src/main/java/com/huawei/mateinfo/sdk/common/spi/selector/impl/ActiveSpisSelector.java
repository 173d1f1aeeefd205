/*
 * Returns the instances whose annotation has active set to true; since active defaults to false, a
 * provider is chosen only if it opts in.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class ActiveSpisSelector<T> implements SpisSelector<T> {
    public static <T> ActiveSpisSelector<T> create() {
        return new ActiveSpisSelector<T>();
    }

    @Override
    public List<T> selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Null instances are dropped after the active filter, and order follows the map's
        // iteration order.
        return map.entrySet().stream().filter(entry -> entry.getValue().getKey().active())
                .map(entry -> entry.getValue().getValue()).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
