/*
 * Exposes three SOAP operations that each take a JSON string, check it locally and forward the
 * work to the management side. callAppService rewraps params under a composed service id and posts
 * them. uploadAppModelFile checks the connection state, that the file exists, its size and the
 * characters in its name before doUpload sends it. downloadAppModelFile checks the connection
 * state, asks the server through fileExist whether the attachment exists, then downloads it.
 * Rejected input and AppFileRequestException failures come back as error response strings instead
 * of being thrown.
 */
package com.huawei.mateinfo.webservice.appproxy;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.webservice.request.AppFileRequestException;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对外提供以下能力
 */
@WebService
public class AppProxyWebServiceImpl implements AppProxyWebService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppProxyWebServiceImpl.class);

    /**
     * 文件名非法字符
     */
    private static final String ILLEGAL_FILENAME_CHARACTER = "!@&%;,\\/:*?'<>|#$";

    @Override
    public String callAppService(@WebParam(name = "requestMsg") String requestMsg) {
        JSONObject requestBodyObject = JSONObject.fromObject(requestMsg);
        JSONObject request = new JSONObject();
        String appName = requestBodyObject.getString("appName");
        String serviceName = requestBodyObject.getString("serviceName");
        String params = requestBodyObject.getString("params");
        // Empty or null params stop the call before any request is sent; appName and serviceName
        // are not checked here.
        if (StringUtils.isEmpty(params)) {
            return ResponseMessage.getErrorResponse("The params is empty.");
        }
        request.set("params", params);
        // The service id is composed as app.service.<appName>.<serviceName>, so appName "ocr" and
        // serviceName "parse" give "app.service.ocr.parse"; params are passed on as the raw
        // string.
        request.set("serviceId", "app.service." + appName + "." + serviceName);
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.callAppServiceUrl(),
                request.toString());
    }

    @Override
    public String uploadAppModelFile(@WebParam(name = "modelFileInfo") String modelFileInfo) {
        // The offline check runs first, so nothing is parsed or read from disk while the
        // connection is down.
        if (ClientStatusManager.getInstance().isConnOffline()) {
            return ResponseMessage.getErrorResponse("Upload failed for client is offline.");
        }
        Map<String, Object> requestBodyObject = JsonUtils.parseToMap(modelFileInfo);
        // String.valueOf turns a missing filePath key into the text "null", which then goes
        // through the existence check like any other path.
        String filePath = String.valueOf(requestBodyObject.get("filePath"));
        if (!CommonFileTool.isFileExsit(filePath)) {
            return ResponseMessage.getErrorResponse("Failed to upload file cause file[" + filePath + "] not exist");
        }
        // 文件大小校验200M
        if (CommonFileTool.newFile(filePath).length() > 200 * 1024 * 1024) {
            return ResponseMessage.getErrorResponse("Failed to upload file cause file[" + filePath
                + "] is too large, file size limit is 200MB");
        }
        // nameStart is one past the last separator, or 0 when there is none, because lastIndexOf
        // returns -1.
        int nameStart = filePath.lastIndexOf(File.separator) + 1;
        int extensionStart = filePath.lastIndexOf(".");
        // 文件无扩展名时取完整文件名
        String filename = filePath.substring(nameStart,
            extensionStart >= nameStart ? extensionStart : filePath.length());
        // Only the name without its extension is tested; the first forbidden character found
        // rejects the upload, and the message lists the whole forbidden set.
        for (char ch : ILLEGAL_FILENAME_CHARACTER.toCharArray()) {
            boolean isContain = filename.contains(ch + "");
            if (isContain) {
                return ResponseMessage
                    .getErrorResponse("Failed to upload file cause file name contains[" + ILLEGAL_FILENAME_CHARACTER
                        + "]");
            }
        }

        // The parsed map is passed along so doUpload can read appName from the same request.
        return doUpload(requestBodyObject, filePath);
    }

    /**
     * Sends the file through doExecuteFileRequest, which is given appName and calls the lambda
     * with a name value, then parses the returned JSON into AppFileUploadResult. Only the first
     * attachment's id is reported; an empty or absent attachment list yields an empty id while the
     * batch id is still returned.
     */
    private String doUpload(Map<String, Object> requestBodyObject, String filePath) {
        String appName = String.valueOf(requestBodyObject.get("appName"));
        String attachmentInfo;
        try {
            attachmentInfo = ManagementHttpRequestSender.doExecuteFileRequest(name -> AgentHttpClientFactory
                .getHttpClient().uploadAppModelFile(filePath, name), String.valueOf(appName));
        } catch (AppFileRequestException e) {
            // A transfer failure returns its message as the error text and skips parsing the
            // result.
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
        LOGGER.info("upload result:{}", attachmentInfo);
        AppFileUploadResult appFileUploadResult = JsonUtils.parseObject(attachmentInfo, AppFileUploadResult.class);
        List<AttachmentInfo> attachments = appFileUploadResult.getAttachment();
        String attachmentId = "";
        if (CollectionUtils.isNotEmpty(attachments)) {
            attachmentId = attachments.get(0).getAttachmentId();
        }
        return ResponseMessage.getSuccessResponse("Success to upload file",
            new FileUploadResult(appFileUploadResult.getBatchId(), attachmentId));
    }

    @Override
    public String downloadAppModelFile(@WebParam(name = "modelFileInfo") String modelFileInfo) {
        // Same offline guard as upload, checked before the request JSON is parsed.
        if (ClientStatusManager.getInstance().isConnOffline()) {
            return ResponseMessage.getErrorResponse("Download failed for client is offline.");
        }
        FileDownloadInfo fileDownloadInfo = JsonUtils.parseObject(modelFileInfo, FileDownloadInfo.class);
        String savePath = fileDownloadInfo.getSaveTo();
        String batchId = fileDownloadInfo.getBatchId();
        String attachmentId = fileDownloadInfo.getAttachmentId();

        // The server is asked about existence before the download, so a missing attachment yields
        // an error naming batchId and attachmentId instead of a transfer attempt.
        if (!fileExist(batchId, attachmentId)) {
            return ResponseMessage
                    .getErrorResponse("File[batchId=" + batchId + ",attachmentId=" + attachmentId + "] is not exist");
        }

        String filePath;
        try {
            // doExecuteFileRequest is given the request's appName and supplies the name the lambda
            // uses for the download call; its return value becomes the success payload.
            filePath = ManagementHttpRequestSender.doExecuteFileRequest(appName -> AgentHttpClientFactory
                .getHttpClient().downloadAppModelFile(savePath, batchId, attachmentId, appName),
                fileDownloadInfo.getAppName());
        } catch (AppFileRequestException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
        return ResponseMessage.getSuccessResponse("Success to download file.", filePath);
    }

    /**
     * Subclassing TypeReference keeps the generic type ResponseMessage<Boolean> available at
     * runtime, so the JSON result field is read as a Boolean.
     */
    private static class QueryResponseMessage extends TypeReference<ResponseMessage<Boolean>> {
    }


    /**
     * Posts batchId and attachmentId as JSON to the existence URL and parses the reply; only a
     * result of exactly true counts, so a null or false result reports the file as absent.
     */
    private boolean fileExist(String batchId, String attachmentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("batchId", batchId);
        jsonObject.put("attachmentId", attachmentId);
        String existResult =  AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.isAppFileExist(), jsonObject.toString());
        ResponseMessage<Boolean> responseMessage = JsonUtils.parseObject(
                existResult, new QueryResponseMessage());
        return Boolean.TRUE.equals(responseMessage.getResult());
    }

}
