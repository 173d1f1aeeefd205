/*
 * Plain data holder for an app file transfer: the local file to send, the directory to save into,
 * a file token and an overwrite flag. Each value is read and written through its own getter and
 * setter, with no checks.
 */
package com.huawei.mateinfo.webservice.app2proxy.dto;

/**
 * AppFileRequest
 */
public class AppFileRequest {
    /**
     * 待上传的本地文件
     */
    private String localFile;

    /**
     * 待保存的本地路径
     */
    private String saveDir;

    /**
     * 文件令牌
     */
    private String fileToken;

    /**
     * 是否覆盖已有文件
     */
    private boolean overwrite;

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    /**
     * Returns false when the flag was never set, because the field is a primitive boolean.
     */
    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
