/*
 * Signature check for a package identified by its id.
 */
package com.huawei.mateinfo.ipa.runtime.spi.imports;

public interface GDEStoreService {

    /**
     * 验证签名
     *
     * @param packageId
     */
    void checkSignature(String packageId);

}
