/*
 * Implements the file-storage web service. Upload and download go through the agent HTTP client
 * after a check that the client connection is online. Delete, query and list forward the raw JSON
 * argument unchanged to a management URL through ManagementHttpRequestSender. Every method returns
 * a JSON response string, and the upload and download paths also turn failures into error
 * responses instead of throwing them.
 */
package com.huawei.mateinfo.webservice.filestorage;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.FileSecurityException;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.webservice.WebServer;
import com.huawei.mateinfo.webservice.common.ClientRequestBuilder;
import com.huawei.mateinfo.webservice.filestorage.dto.FileStorageDto;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FileStorageService service implement
 *
 */
@WebService
public class FileStorageServiceImpl implements FileStorageService {
    private static final Logger LOGGER = LogManager.getLogger(WebServer.class);

    // maximum size for file storage(bytes)
    private static final long FILE_STORAGE_SIZE_LIMIT = 50 * 1024 * 1024L;

    @Override
    public String uploadFile(@WebParam(name = "fileInfo") String fileInfo) {
        // An offline check runs before any parsing or file access, so no work is done when the
        // management side cannot be reached.
        if (ClientStatusManager.getInstance().isConnOffline()) {
            return ResponseMessage.getErrorResponse("Upload failed for client is offline.");
        }

        // get fileStorage info
        FileStorageDto fileStorage = JsonUtils.parseObject(fileInfo, FileStorageDto.class);

        // get target file
        File targetFile = CommonFileTool.newFile(fileStorage.getFilePath());
        // Existence is checked before length(), since File.length() returns 0 for a missing file
        // and would otherwise pass the size check.
        if (!targetFile.exists()) {
            return ResponseMessage.getErrorResponse("Target file is not exist.");
        }

        // check if file size exceeds the limit
        if (targetFile.length() > FILE_STORAGE_SIZE_LIMIT) {
            return ResponseMessage.getErrorResponse("The size of target file exceeds the limit.");
        }

        // set file properties
        Map<String, String> customValue = new HashMap<>();
        // The DTO is turned into a client request JSON and sent under the single key "customValue"
        // as the upload's properties.
        customValue.put("customValue", ClientRequestBuilder.buildClientReqJson(fileStorage));

        try {
            // upload target file
            String attachmentId = AgentHttpClientFactory.getHttpClient().uploadFile(fileStorage.getFilePath(),
                customValue, Folder.FILE_STORAGE_FOLDER.getFolderName(), true);
            // The returned attachment id is used only to detect failure, and an empty or null id
            // is reported as an upload failure.
            if (StringUtils.isEmpty(attachmentId)) {
                return ResponseMessage.getErrorResponse("Failed to upload target file.");
            }
        } catch (AgentRuntimeException e) {
            // An agent error's message is passed back to the caller as the error text.
            return ResponseMessage.getErrorResponse(e.getMessage());
        }

        return ResponseMessage.getSuccessResponse("Success to upload target file.", null);
    }

    @Override
    public String downloadFile(@WebParam(name = "fileInfo") String fileInfo) {
        if (ClientStatusManager.getInstance().isConnOffline()) {
            return ResponseMessage.getErrorResponse("Download failed for client is offline.");
        }

        // fileInfo is parsed only to get the local destination path, while the unparsed JSON
        // itself is sent as the download request body.
        FileStorageDto fileStorageDto = JsonUtils.parseObject(fileInfo, FileStorageDto.class);
        try {
            // A fresh random UUID string is generated for each call and passed as the first
            // argument.
            File file = AgentHttpClientFactory.getHttpClient()
                .downloadFileByPost(UUID.randomUUID().toString(), Folder.FILE_STORAGE_FOLDER.getFolderName(), fileInfo,
                    fileStorageDto.getFilePath());

            // A null result and a file missing from disk after the call are both treated as a
            // failed download.
            if (Objects.isNull(file) || !file.exists()) {
                return ResponseMessage.getErrorResponse("Failed to download file.");
            }
        } catch (FileSecurityException | AgentRuntimeException e) {
            LOGGER.error("Failed to download file", e);
            return ResponseMessage.getErrorResponse(e.getMessage());
        }

        return ResponseMessage.getSuccessResponse("Success to download file.", null);
    }

    @Override
    public String deleteFile(@WebParam(name = "fileInfo") String fileInfo) {
        // No offline check is made here or in the two query methods; the argument goes to the
        // management URL exactly as received.
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.deleteFileStorage(), fileInfo);
    }

    @Override
    public String queryFile(@WebParam(name = "fileInfo") String fileInfo) {
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.queryFileStorage(), fileInfo);
    }

    @Override
    public String queryFileList(@WebParam(name = "pageData") String pageData) {
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.queryFileList(), pageData);
    }

}
