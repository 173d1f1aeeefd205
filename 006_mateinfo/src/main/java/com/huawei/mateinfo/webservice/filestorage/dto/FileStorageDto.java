package com.huawei.mateinfo.webservice.filestorage.dto;

/**
 * A file kept in the management center's file storage. On upload filePath is the local file and
 * the other fields are sent along as its properties; on download it is the local directory to save
 * into.
 */
public class FileStorageDto {
    private String fileName;

    /**
     * Has two meanings. On upload it is a file, for example "/tmp/a.txt"; on download it is the
     * directory to save into, for example "/tmp/out".
     */
    private String filePath;

    private String version;

    private String desc;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
