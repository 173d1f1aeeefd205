/*
 * Looks up the value mapped to an object's exact runtime class, throwing IllegalStateException
 * when none is mapped.
 */
package com.huawei.us.kms.api.util;

import java.util.Map;

public class GenericUtil {
    public static <T1, T2> T2 getMappedTargetByInstance(final Map<Class<? extends T1>, T2> generatorFunctionMap, final T1 instance) {
        // Subclasses of a key class do not match.
        final T2 generator = generatorFunctionMap.getOrDefault(instance.getClass(), null);
        if (generator == null) {
            throw new IllegalStateException("cannot find mapped target function for " + instance.getClass().getName());
        }
        return generator;
    }
}
