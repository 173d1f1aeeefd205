/*
 * Single-method callback that ExceptionHandler runs on the JavaFX thread once the user confirms
 * trusting a certificate.
 */
package com.huawei.mateinfo.agent.gui.common;

public interface CertificateTrustCallBack {
    /**
     *  本功能是信任证书的回调，不是所有异常都需要操作
     *  实现过程是，在完成信任证书后，retry证书异常所整个界面操作（任务过程）
     */
    void callback();  
}
