/*
 * Exposes GDEStoreService through a shared adapter: getInstance returns one static instance built
 * with the interface class, and checkSignature passes the batch id unchanged to whatever
 * getAdaptee returns.
 */
package com.huawei.mateinfo.ipa.common.service.imports;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.imports.GDEStoreService;

// adapter for GDEStoreService
public class GDEStoreServiceAdapter extends AbstractAdapter<GDEStoreService> implements GDEStoreService {
    public static GDEStoreServiceAdapter getInstance() {
        return INSTANCE;
    }

    public GDEStoreServiceAdapter() {
        super(GDEStoreService.class);
    }

    private static final GDEStoreServiceAdapter INSTANCE = new GDEStoreServiceAdapter();

    @Override
    public void checkSignature(String batchId) {
        getAdaptee().checkSignature(batchId);
    }
}
