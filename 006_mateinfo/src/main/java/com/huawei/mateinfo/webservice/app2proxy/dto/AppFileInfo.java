package com.huawei.mateinfo.webservice.app2proxy.dto;

/**
 * One file of a file token.
 */
public class AppFileInfo {
    /**
     * The file's name as the file service lists it; it is not checked here.
     */
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
