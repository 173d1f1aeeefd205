/*
 * Holds one shared Retrofit proxy for the version endpoint, built once when the class initialises,
 * and hands it out to callers. If building it produced null, every call to getInstance fails with
 * IllegalStateException.
 */
package com.huawei.us.sdk.common.service.handler;

import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;
import com.huawei.us.sdk.common.service.SystemInterface;

public class SystemInterfaceSingleton {
    private static final String INTERFACE_IS_NULL = "cannot create retrofit client, please check ssl and url properties";

    private static final SystemInterface INSTANCE = RetrofitClientUtil.getRetrofitClient(SystemInterface.class);

    public static SystemInterface getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(INTERFACE_IS_NULL);
        }
        return INSTANCE;
    }
}
