/*
 * Returns every instance whose annotation lists the wanted group among its comma-separated groups.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class GroupBasedSpisSelector<T> implements SpisSelector<T> {
    private final String group;

    public GroupBasedSpisSelector(String group) {
        this.group = group;
    }

    @Override
    public List<T> selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Splitting is on bare commas with no trimming: group "cache,db" matches "db", but "cache,
        // db" yields " db" and does not.
        return Lists.newArrayList(Collections2.transform(map.values()
                .stream()
                .filter(pair -> Arrays.asList(pair.getKey().group().split(",")).contains(group))
                .collect(Collectors.toList()), Pair::getValue));
    }
}
