/*
 * Holds the single Retrofit client for WorkingKeyInterface, built when this class is initialized.
 */
package com.huawei.us.kms.sdk.service.handler;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.sdk.service.WorkingKeyInterface;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description: WorkingKeyInterfaceSingleton
 */
public class WorkingKeyInterfaceSingleton {
    private static final Logger log = LoggerFactory.getLogger(WorkingKeyInterfaceSingleton.class);
    private static final String INTERFACE_IS_NULL = "cannot create retrofit client, " +
            "please check ssl and url properties";
    /**
     * Fixed at class initialization; if creation yields null it stays null for the life of the
     * class.
     */
    private static final WorkingKeyInterface INSTANCE =
            RetrofitClientUtil.getRetrofitClient(WorkingKeyInterface.class);

    /**
     * getInstance
     *
     * @return retrofit interface
     */
    public static WorkingKeyInterface getInstance() {
        // Each call then logs and throws KmsException rather than returning null.
        if (INSTANCE == null) {
            log.error(INTERFACE_IS_NULL);
            throw new KmsException(INTERFACE_IS_NULL);
        }

        return INSTANCE;
    }
}
