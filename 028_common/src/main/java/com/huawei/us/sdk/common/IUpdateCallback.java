package com.huawei.us.sdk.common;

import java.util.Map;

/**
 * callback for when updating with secret
 */
public interface IUpdateCallback {

    /**
     * do the update
     *
     * @param paramMap param map
     * @return true: success
     *         false: fail
     */
    boolean doUpdate(Map<?, ?> paramMap);
}
