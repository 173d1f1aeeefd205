/*
 * Carries a revoked-certificate list reference, its attachment id and name, as a mutable bean with
 * plain accessors.
 */
package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * 吊销证书请求实体类
 */
public class Crl {

    /**
     * 吊销证书附件id
     */
    private String attachmentId;

    /**
     * 吊销证书名
     */
    private String crlName;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getCrlName() {
        return crlName;
    }

    /**
     * Stores the name as given, so a null or empty value is kept unchanged.
     */
    public void setCrlName(String crlName) {
        this.crlName = crlName;
    }
}
