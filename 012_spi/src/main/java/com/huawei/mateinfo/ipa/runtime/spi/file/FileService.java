package com.huawei.mateinfo.ipa.runtime.spi.file;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileService {

    /**
     * 上传附件
     *
     * @param path
     * @param folder
     * @return oss需要返回fileId和filePath
     */
    String uploadFile(String path, String folder);

    /**
     * The path-based overload documents that an OSS backend must return both fileId and filePath.
     */
    String uploadFile(File file, String folder);

    /**
     * 上传附件
     *
     * @param fileEntity
     * @param folder
     * @return 返回 fileId
     */
    String uploadFile(FileSummary fileEntity, String folder);


    /**
     * 上传附件
     *
     * @param fileEntity
     * @param folder
     * @param protectionParam
     * @return
     */
    String uploadFile(FileSummary fileEntity, String folder, Integer protectionParam);

    /**
     * 文件锁定生成的token，直接上传
     *
     * @param webToken
     * @param folder
     * @return
     */
    default FileSummary uploadTokenFile(String webToken, String folder) {
        // The default returns null, so callers must handle a null result when token upload is not
        // supported.
        return null;
    }

    /**
     * 下载附件
     *
     * @param folder
     * @param fileId
     * @param path
     */
    void downloadFile(String folder, String fileId, String path);

    /**
     * 下载附件
     *
     * @param folder
     * @param fileId
     * @param path
     * @param filePath
     */
    void downloadFile(String folder, String fileId, String path, String filePath);

    /**
     * 下载附件
     *
     * @param fileId
     * @param outputStream
     */
    void downloadFile(String fileId, OutputStream outputStream);

    /**
     * 下载附件
     *
     * @param folder
     * @param fileId
     * @param outputStream
     */
    void downloadFile(String folder, String fileId, OutputStream outputStream);

    /**
     * 下载附件
     *
     * @param folder
     * @param fileId
     * @return
     */
    InputStream downloadFile(String folder, String fileId);

    /**
     * 查询文件
     *
     * @param folder
     * @param fileId
     * @return
     */
    FileSummary getFileSummary(String folder, String fileId);

    /**
     * 查询文件
     *
     * @param fileId
     * @return
     */
    FileSummary getFileSummary(String fileId);

    /**
     * 获取锁定的token文件信息，token文件包含：未加密元数据信息、密文文件
     *
     * @param fileToken
     * @return
     */
    default FileSummary getTokenFileSummary(String fileToken) {
        // The default returns null when an implementation does not support token files.
        return null;
    }

    /**
     * 删除附件
     *
     * @param folder
     * @param fileId
     */
    void deleteFile(String folder, String fileId);

    /**
     * 批量删除附件
     *
     * @param fileIds
     * @param folder
     */
    void deleteFile(List<String> fileIds, String folder);

    /**
     * 创建临时文件夹
     */
    String createTempFolder();

    /**
     * The no-argument overload leaves the root folder choice to the implementation.
     */
    String createTempFolder(String folderRoot);

    /**
     * 验证文件的文件头和文件类型
     *
     * @param path
     * @param type
     */
    boolean validateFileHeader(String path, String type);

    /**
     * 支持多层次的支持文件类型枚举，例如 .xli.xlsx.doc.docx.pdf.xls，导入导出类型
     */
    String getSupportFileType();

    /**
     * The checked types are the kind listed by getSupportFileType, for example .xlsx or .pdf.
     */
    boolean supportFileType(String type);

    /**
     * Lets callers check for a file before downloading or deleting it.
     */
    boolean isFileExist(String folder, String fileId);

    /**
     * 获取生成外部文件下载连接
     *
     * @param folder
     * @param attachmentId
     * @return
     */
    default FileWebDownloadInfo getFileWebDownloadInfo(String folder, String attachmentId) {
        // The default returns null, so web download links exist only where an implementation
        // provides them.
        return null;
    }
}
