/*
 * Carries a certificate reference as two mutable string fields, read and written through plain
 * accessors; TaskExtendInfo holds a list of these objects.
 */
package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * 证书请求实体类
 */
public class Certificate {
    /**
     * 证书附件id
     */
    private String attachmentId;

    /**
     * 证书名
     */
    private String certificateName;

    /**
     * Returns null until setAttachmentId is called, since nothing assigns a default.
     */
    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }
}
