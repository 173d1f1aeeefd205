/*
 * Forwards file storage operations (uploads, downloads, temp folders, type checks, summaries,
 * deletes and token-based files) to the FileService bean from the Spring context, fetched again on
 * every call. Before any of the four uploadFile overloads reaches the bean, it checks the folder
 * name against the Folder enum and throws IPARuntimeException if the name is unknown. Callers
 * reach it through the static INSTANCE because the constructor is private.
 */
package com.huawei.mateinfo.ipa.common.service.file;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.ipa.runtime.spi.file.FileService;
import com.huawei.mateinfo.ipa.runtime.spi.file.FileSummary;
import com.huawei.mateinfo.ipa.runtime.spi.file.FileWebDownloadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件操作工具类
 */
public class CommonFileService extends AbstractAdapter<FileService> implements FileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonFileService.class);

    private static final CommonFileService INSTANCE = new CommonFileService();

    public static CommonFileService getInstance() {
        return INSTANCE;
    }

    private CommonFileService() {
        super(FileService.class);
    }

    /**
     * 上传文件
     * @param filepath 文件路径
     * @param folder 文件夹
     * @return 批次ID
     */
    @Override
    public String uploadFile(String filepath, String folder) {
        // The check runs before getAdaptee, so an unknown folder fails with no bean lookup and no
        // upload. For example, "COMMON" passes because the match ignores case.
        checkFolderName(folder);
        return getAdaptee().uploadFile(filepath, folder);
    }

    /**
     * 上传文件
     * @param file 文件
     * @param folder 文件夹
     * @return 批次ID
     */
    @Override
    public String uploadFile(File file, String folder) {
        checkFolderName(folder);
        return getAdaptee().uploadFile(file, folder);
    }

    /**
     * 上传文件
     * @param fileSummary 文件Info
     * @param folder 文件夹
     * @return 批次ID
     */
    @Override
    public String uploadFile(FileSummary fileSummary, String folder) {
        checkFolderName(folder);
        return getAdaptee().uploadFile(fileSummary, folder);
    }

    /**
     * 上传文件
     * @param fileSummary 文件Info
     * @param folder 文件夹
     * @param uploadType 上传类型
     * @return 批次ID
     */
    @Override
    public String uploadFile(FileSummary fileSummary, String folder, Integer uploadType) {
        // uploadType is handed to the bean as it is, null included.
        checkFolderName(folder);
        return getAdaptee().uploadFile(fileSummary, folder, uploadType);
    }

    @Override
    public InputStream downloadFile(String batch, String folder) {
        return getAdaptee().downloadFile(batch, folder);
    }

    @Override
    public String createTempFolder() {
        return getAdaptee().createTempFolder();
    }

    @Override
    public String createTempFolder(String folder) {
        return getAdaptee().createTempFolder(folder);
    }


    @Override
    public boolean validateFileHeader(String filePath, String fileType) {
        return getAdaptee().validateFileHeader(filePath, fileType);
    }

    @Override
    public String getSupportFileType() {
        return getAdaptee().getSupportFileType();
    }

    @Override
    public boolean supportFileType(String fileType) {
        return getAdaptee().supportFileType(fileType);
    }

    @Override
    public boolean isFileExist(String batchId, String attachmentId) {
        return getAdaptee().isFileExist(batchId, attachmentId);
    }

    /**
     * The download overloads differ only in where the bytes go (a save path plus file name, or an
     * OutputStream) and in whether a folder is named; each one delegates directly.
     */
    @Override
    public void downloadFile(String batchId, String savePath, String fileName) {
        getAdaptee().downloadFile(batchId, savePath, fileName);
    }

    @Override
    public void downloadFile(String batchId, String folder, String savePath, String fileName) {
        getAdaptee().downloadFile(batchId, folder, savePath, fileName);
    }

    @Override
    public void downloadFile(String batchId, OutputStream outputStream) {
        getAdaptee().downloadFile(batchId, outputStream);
    }

    @Override
    public void downloadFile(String batchId, String folder, OutputStream outputStream) {
        getAdaptee().downloadFile(batchId, folder, outputStream);
    }

    @Override
    public FileSummary getFileSummary(String batchId, String folder) {
        // There are two lookups: by batch id within a folder, or by a file path alone.
        return getAdaptee().getFileSummary(batchId, folder);
    }

    @Override
    public FileSummary getFileSummary(String filePath) {
        return getAdaptee().getFileSummary(filePath);
    }

    @Override
    public void deleteFile(String batchId, String folder) {
        getAdaptee().deleteFile(batchId, folder);
    }

    @Override
    public void deleteFile(List<String> batchIds, String folder) {
        // Deletes a list of batch ids from one folder in a single bean call.
        getAdaptee().deleteFile(batchIds, folder);
    }

    private void checkFolderName(String folder) {
        // isFolderName compares the argument against each whole folderName, ignoring case. So a
        // null folder fails, and "ipa_task" fails too, because the enum holds it only inside
        // "ipa_attachment,ipa_task".
        if (!Folder.isFolderName(folder)) {
            LOGGER.error("File folder {} not exist.", folder);
            // The folder name goes only to the log; the exception text stays generic.
            throw new IPARuntimeException("File folder not exist.");
        }
    }

    @Override
    public FileWebDownloadInfo getFileWebDownloadInfo(String folder, String attachmentId) {
        return getAdaptee().getFileWebDownloadInfo(folder, attachmentId);
    }

    @Override
    public FileSummary getTokenFileSummary(String fileToken) {
        // Token-based lookups take the token alone, with no folder.
        return getAdaptee().getTokenFileSummary(fileToken);
    }

    @Override
    public FileSummary uploadTokenFile(String webToken, String folder) {
        return getAdaptee().uploadTokenFile(webToken, folder);
    }
}
