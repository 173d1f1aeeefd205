/*
 * Chains single-result selectors and returns the first non-null result, trying them in insertion
 * order; an empty chain returns null.
 */
package com.huawei.mateinfo.sdk.common.spi.selector.impl;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class CompositeSpiSelector<T> implements SpiSelector<T> {
    /**
     * The capacity of 1 is only the initial size; the list grows as selectors are added.
     */
    private final List<SpiSelector<T>> selectors = new ArrayList<SpiSelector<T>>(1);

    public CompositeSpiSelector() {
    }

    @SafeVarargs
    public CompositeSpiSelector(SpiSelector<T>... selectors) {
        this.selectors.addAll(Arrays.asList(selectors));
    }

    public CompositeSpiSelector(Collection<SpiSelector<T>> selectors) {
        this.selectors.addAll(selectors);
    }

    @SafeVarargs
    public static <T> CompositeSpiSelector<T> create(SpiSelector<T>... selectors) {
        return new CompositeSpiSelector<T>(selectors);
    }

    public static <T> CompositeSpiSelector<T> create() {
        return new CompositeSpiSelector<>();
    }

    public static <T> CompositeSpiSelector<T> create(Collection<SpiSelector<T>> selectors) {
        return new CompositeSpiSelector<T>(selectors);
    }

    /**
     * Adding after the selector is in use changes its later results, since all calls share this
     * list.
     */
    public void addSelector(SpiSelector<T> selector) {
        this.selectors.add(selector);
    }

    @Override
    public T selector(Map<String, Pair<MateInfoSpi, T>> map) {
        // Example: a chain of NameBasedSpiSelector("x") then PriorityBasedSpiSelector returns
        // provider "x" when present and otherwise falls back to the highest-priority provider.
        for (SpiSelector<T> selector : selectors) {
            T ret = selector.selector(map);
            if (null != ret) {
                return ret;
            }
        }
        return null;
    }
}
