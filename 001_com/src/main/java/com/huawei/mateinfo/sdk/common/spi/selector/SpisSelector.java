package com.huawei.mateinfo.sdk.common.spi.selector;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 多类型的SPI选择器
 */
public interface SpisSelector<T> {
    /**
     * 从map中选出匹配的SPI
     */
    List<T> selector(Map<String, Pair<MateInfoSpi, T>> map);
}
