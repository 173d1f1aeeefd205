package com.huawei.mateinfo.webservice.filestorage;

/**
 * FileStorageService service interface
 *
 */
public interface FileStorageService {
    /**
     * Upload a specified file to MateInfo
     * 
     * @param fileInfo fileInfo includes file path and properties(e.g. version, desc)
     * @return
     */
    String uploadFile(String fileInfo);

    /**
     * Download a file from MateInfo
     * 
     * @param fileInfo
     * @return
     */
    String downloadFile(String fileInfo);

    /**
     * Delete a file stored in MateInfo
     * 
     * @param fileInfo
     * @return
     */
    String deleteFile(String fileInfo);

    /**
     * Query a file info
     * 
     * @param fileInfo
     * @return
     */
    String queryFile(String fileInfo);

    /**
     * Query a file list
     * 
     * @param pageData
     * @return
     */
    String queryFileList(String pageData);
}
