/*
 * Holds the fields a download request carries, filled from the incoming JSON: where to save, the
 * batch and attachment that identify the stored file, and the app name passed on to the transfer.
 * Each field is a plain getter and setter pair.
 */
package com.huawei.mateinfo.webservice.appproxy;

/**
 * FileDownloadInfo
 */
public class FileDownloadInfo {
    private String saveTo;

    private String attachmentId;

    private String batchId;

    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSaveTo() {
        return saveTo;
    }

    public void setSaveTo(String saveTo) {
        this.saveTo = saveTo;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
