/*
 * Contract for producers of UUID strings; getInstance hands back one shared implementation chosen
 * by the factory through service loading.
 */
package com.huawei.mateinfo.sdk.common.uuid;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.uuid.impl.UUIDGeneratorFactory;

/**
 * UUID生成
 */
@CommonAPI
public interface UUIDGenerator {
    /**
     * get instance with cache
     */
    static UUIDGenerator getInstance() {
        return UUIDGeneratorFactory.getInstance();
    }

    /**
     * generate uuid
     */
    String generate();

}
