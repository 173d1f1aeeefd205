package com.huawei.mateinfo.sdk.jsonf.mapper;

import java.io.Serializable;
import java.util.function.Function;

/**
 * A value processor for JSON object property values.
 *
 */
public interface JSONValueProcessor extends Function<Object,Object>, Serializable {
    /**
     * Takes a property value and returns the value to use in its place. Implementations must stay
     * serializable, because this interface extends Serializable.
     */
    @Override
    public Object apply(Object value);
}
