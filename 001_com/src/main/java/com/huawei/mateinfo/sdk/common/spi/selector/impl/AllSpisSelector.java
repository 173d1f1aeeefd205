/*
 * Copies every instance from the map into a new mutable list, ignoring annotation data; the order
 * follows the map's values and the list is detached from the map.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class AllSpisSelector<T> implements SpisSelector<T> {
    @Override
    public List<T> selector(Map<String, Pair<MateInfoSpi, T>> map) {
        return Lists.newArrayList(Collections2.transform(map.values(), Pair::getValue));
    }
}
