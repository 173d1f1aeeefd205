package com.huawei.mateinfo.webservice.appproxy;

/**
 * One file stored by the application file service.
 */
public class AttachmentInfo {
    /**
     * The id the file service gave to this stored file.
     */
    private String attachmentId;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }
}
