/*
 * Shares one IntegrityExportService adapter through getInstance. Public-key export and package
 * signing, each in a plain and a CMS form, are forwarded unchanged to getAdaptee.
 */
package com.huawei.mateinfo.ipa.common.service.security;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.security.IntegrityExportService;

/**
 * 完整性服务适配类，适配于{@link IntegrityExportService}接口
 *
 * @see IntegrityExportService
 */
public class IntegrityExportServiceAdapter extends AbstractAdapter<IntegrityExportService>
    implements IntegrityExportService {
    /**
     * Private, so the static INSTANCE built with IntegrityExportService.class is the only adapter
     * callers can reach.
     */
    private IntegrityExportServiceAdapter() {
        super(IntegrityExportService.class);
    }

    private static final IntegrityExportServiceAdapter INSTANCE = new IntegrityExportServiceAdapter();

    public static IntegrityExportServiceAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public void exportPublicKey(String publicKeyFilePath) {
        getAdaptee().exportPublicKey(publicKeyFilePath);
    }

    @Override
    public String sign(String packageFile, String cerFile) {
        // Unlike signWithCms, which returns nothing, this passes back the adaptee's string result
        // as is.
        return getAdaptee().sign(packageFile, cerFile);
    }

    /**
     * {@inheritDoc}
     *
     * @see IntegrityExportService#exportPublicKeyWithCms(String) 
     */
    @Override
    public void exportPublicKeyWithCms(String publicKeyFilePath) {
        // Takes the same path argument as exportPublicKey; how the CMS form differs is decided
        // entirely by the adaptee.
        getAdaptee().exportPublicKeyWithCms(publicKeyFilePath);
    }

    /**
     * {@inheritDoc}
     *
     * @see IntegrityExportService#signWithCms(String, String) 
     */
    @Override
    public void signWithCms(String packageFile, String cerFile) {
        getAdaptee().signWithCms(packageFile, cerFile);
    }

}
