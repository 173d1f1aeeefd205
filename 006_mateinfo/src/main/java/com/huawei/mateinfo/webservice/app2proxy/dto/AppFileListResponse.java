package com.huawei.mateinfo.webservice.app2proxy.dto;

import java.util.List;

/**
 * Answer of the file service to a list request: the files a file token gives access to.
 */
public class AppFileListResponse {
    /**
     * Primitive, so an answer without this field reads as false.
     */
    private boolean success;

    private String message;

    /**
     * Holds AppFileInfo objects, not strings. It stays null when the answer carries no list, so
     * check it before iterating.
     */
    private List<AppFileInfo> fileNames;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<AppFileInfo> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<AppFileInfo> fileNames) {
        this.fileNames = fileNames;
    }
}
