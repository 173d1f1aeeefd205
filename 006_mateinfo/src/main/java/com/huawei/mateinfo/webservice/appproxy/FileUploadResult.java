/*
 * Carries the batch id and attachment id returned after an upload, set together by the constructor
 * and placed in the success response; the attachment id may be an empty string.
 */
package com.huawei.mateinfo.webservice.appproxy;

/**
 * FileUploadResult
 */
public class FileUploadResult {
    private String batchId;

    private String attachmentId;

    public FileUploadResult(String batchId, String attachmentId) {
        this.batchId = batchId;
        this.attachmentId = attachmentId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }
}
