/*
 * Hook that the service loader calls on each discovered instance before keeping it.
 */
package com.huawei.mateinfo.sdk.common.spi;

public interface MateInfoInitializable {
    void init();
}
