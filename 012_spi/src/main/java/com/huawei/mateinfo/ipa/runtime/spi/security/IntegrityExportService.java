package com.huawei.mateinfo.ipa.runtime.spi.security;

/**
 * The plain methods and the Cms methods come in pairs: export the public key or certificate chain
 * so that others can verify what was signed.
 */
public interface IntegrityExportService {

    /**
     * 导出公钥
     * @param file
     */
    void exportPublicKey(String file);

    /**
     * 签名文件，返回签名结果
     * @param input
     * @param file
     * @return
     */
    String sign(String input,String file);


    /**
     * 导出公钥证书链文件
     * @param file
     */
    void exportPublicKeyWithCms(String file);


    /**
     * 签名证书链文件
     * @param input
     * @param file
     */
    void signWithCms(String input,String file);
}
