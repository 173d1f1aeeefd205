package com.huawei.mateinfo.webservice.appproxy;

import java.util.List;

/**
 * Answer of the application file service to an upload: the batch the files were stored under and
 * one entry per stored file.
 */
public class AppFileUploadResult {
    private String batchId;

    /**
     * Holds one AttachmentInfo per stored file, so its size is the number of files stored. It
     * stays null when the answer has no list.
     */
    private List<AttachmentInfo> attachment;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public List<AttachmentInfo> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentInfo> attachment) {
        this.attachment = attachment;
    }
}
