/*
 * Exposes a JAX-WS app-proxy service that takes JSON strings and returns JSON built by
 * ResponseMessage helpers. callAppService validates the service URI, wraps the message in a client
 * request, and posts it to the management side's v2 app-service URL. It then unwraps two nested
 * success flags. uploadFile obtains a file token from management and uploads a local file under
 * it; downloadFile lists the files behind a token and downloads the first into a caller-given
 * directory. Before downloading, downloadFile checks that the name stays inside that directory
 * and, unless overwrite is set, skips a file that already exists.
 */
package com.huawei.mateinfo.webservice.app2proxy;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.ipa.common.agent.dto.AppRequestMsg;
import com.huawei.mateinfo.ipa.common.agent.dto.AppResponseMsg;
import com.huawei.mateinfo.ipa.common.agent.dto.ClientRequestDto;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.webservice.app2proxy.dto.AppFileInfo;
import com.huawei.mateinfo.webservice.app2proxy.dto.AppFileListResponse;
import com.huawei.mateinfo.webservice.app2proxy.dto.AppFileRequest;
import com.huawei.mateinfo.webservice.app2proxy.dto.ClientAppRequestMsg;
import com.huawei.mateinfo.webservice.appproxy.AppProxyWebService;
import com.huawei.mateinfo.webservice.common.ClientRequestBuilder;
import com.huawei.mateinfo.webservice.request.AppFileRequestException;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.message.BasicHeader;

/**
 * 应用服务提供webservice
 *
 */
@WebService
public class App2ProxyWebServiceImpl implements AppProxyWebService {
    /**
     * Two levels can fail: the outer ResponseMessage reports the management call, and the inner
     * AppResponseMsg reports the app's own result. Either failure returns its message as an error
     * response.
     */
    @Override
    public String callAppService(@WebParam(name = "requestMsg") String requestMsg) {
        ClientAppRequestMsg appRequestMsg = (ClientAppRequestMsg) JSONObject.fromString(requestMsg)
                .toBean(ClientAppRequestMsg.class);
        if (!validAppRequestMsg(appRequestMsg)) {
            return ResponseMessage.getErrorResponse("invalid.service.uri.input");
        }
        ClientRequestDto<AppRequestMsg> requestDto = ClientRequestBuilder.buildClientReq(appRequestMsg);
        // Procedure name and version are set only when both are non-empty; giving just one of them
        // leaves both unset.
        if (StringUtils.isNotEmpty(appRequestMsg.getProjectName()) && StringUtils.isNotEmpty(appRequestMsg.getVersion())) {
            requestDto.setProcedureName(appRequestMsg.getProjectName());
            requestDto.setProcedureVersion(appRequestMsg.getVersion());
        }
        String resultJson = ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.callAppServiceUrlV2(), JsonUtils.toJsonString(requestDto));
        // The TypeReference subclass keeps the generic ResponseMessage<AppResponseMsg> type for
        // JSON parsing.
        ResponseMessage<AppResponseMsg> resultMessage = JsonUtils.parseObject(resultJson, new ResponseMessageAppResponse());
        if (!resultMessage.isSuccess()) {
            return ResponseMessage.getErrorResponse(resultMessage.getMessage());
        }
        AppResponseMsg appResponse = resultMessage.getResult();
        if (!appResponse.isSuccess()) {
            return ResponseMessage.getErrorResponse(appResponse.getMessage());
        }
        return ResponseMessage.getSuccessResponse(appResponse.getResult());
    }

    /**
     * Accepts only URIs of two or more "/segment" parts made of letters, digits, "_" or "-", with
     * matches() covering the whole string. For example "/order/create" passes, while "/order",
     * "/order/create/" and "/a b/c" fail. A null URI returns false.
     */
    private boolean validAppRequestMsg(ClientAppRequestMsg appRequestMsg) {
        String serviceUri = appRequestMsg.getServiceUri();
        if (serviceUri == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("(\\/[A-Za-z0-9_-]+)(\\/[A-Za-z0-9_-]+)+");
        Matcher matcher = pattern.matcher(serviceUri);
        return matcher.matches();
    }

    private static class ResponseMessageAppResponse extends TypeReference<ResponseMessage<AppResponseMsg>> {
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below the base; the
     * base itself is rejected. With dir "/data": "a/b.txt" gives "/data/a/b.txt" and passes, while
     * "../etc/x" gives "/etc/x" and fails. Path.startsWith compares whole name elements, so
     * "/data2" is not under "/data". A null dir resolves from the working directory, and a null
     * fileName returns true.
     */
    private static boolean isWithinDir(String dir, String fileName) {
        if (fileName == null) {
            return true;
        }
        try {
            File base = new File(dir == null ? StringUtils.EMPTY : dir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            // Any failure to resolve a canonical path counts as outside the directory.
            return false;
        }
    }

    /**
     * The token is requested from management before the local file check, so a token is fetched
     * even when the file is missing.
     */
    @Override
    @WebMethod(operationName = "uploadFile")
    public String uploadAppModelFile(@WebParam(name = "modelFileInfo") String requestMsg) {
        // 通过管理端接口获取token
        String fileTokenResult = ManagementHttpRequestSender.sendRequestToManagement(
                HttpUrlHolder.createFileTokenUrl(), new JSONObject().toString());
        JSONObject tokenResult = JSONObject.fromString(fileTokenResult);
        String token = tokenResult.optString("result");
        JSONObject requestMsgJson = JSONObject.fromString(requestMsg);
        String localFilePath = requestMsgJson.optString("localFile");
        if (!CommonFileTool.isFileExsit(localFilePath)) {
            return ResponseMessage.getErrorResponse("Target file is not exist.");
        }
        try {
            // The lambda ignores its appName argument; only the local path and token are used.
            ManagementHttpRequestSender.doExecuteFileRequest(appName -> AgentHttpClientFactory.getHttpClient()
                    .uploadFileToAdc2(localFilePath, token), "");
            // The caller receives the token, which downloadFile later needs to list and fetch the
            // file.
            return ResponseMessage.getSuccessResponse(token);
        } catch (AppFileRequestException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
    }

    @Override
    @WebMethod(operationName = "downloadFile")
    public String downloadAppModelFile(@WebParam(name = "modelFileInfo") String requestMsg) {
        AppFileRequest appFileRequest = JsonUtils.parseObject(requestMsg, AppFileRequest.class);
        String fileToken = appFileRequest.getFileToken();
        String saveDir = appFileRequest.getSaveDir();
        boolean override = appFileRequest.isOverwrite();
        // 通过token查询关联的文件列表
        String listResultJson = ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.queryTokenFiles(), StringUtils.EMPTY, Method.GET, Lists.newArrayList(new Header[]{new BasicHeader("mateinfo-file-token", fileToken)}));
        AppFileListResponse appFileListResponse = JsonUtils.parseObject(listResultJson, AppFileListResponse.class);
        if (!appFileListResponse.isSuccess()) {
            return ResponseMessage.getErrorResponse(appFileListResponse.getMessage());
        }
        List<AppFileInfo> fileNames = appFileListResponse.getFileNames();
        // An empty list is reported as an expired or already used token, not as a server error.
        if (CollectionUtils.isEmpty(fileNames)) {
            return ResponseMessage.getErrorResponse("The token is expired,maybe it has been used or deleted.");
        }
        // 不覆盖且目标文件已存在时不下载
        AppFileInfo fileInfo = fileNames.get(0);
        String fileName = fileInfo.getFileName();
        if (!isWithinDir(saveDir, fileName)) {
            return ResponseMessage.getErrorResponse("Invalid file name.");
        }
        String targetFilePath = saveDir + File.separator + fileName;
        // When overwrite is false and the file already exists, the existing path is returned as a
        // success without downloading.
        if (!override && CommonFileTool.isFileExsit(targetFilePath)) {
            return ResponseMessage.getSuccessResponse(targetFilePath);
        }
        try {
            // The path reported by the download call is returned, and it may differ from
            // targetFilePath.
            String filePath = ManagementHttpRequestSender.doExecuteFileRequest(
                    appName -> AgentHttpClientFactory.getHttpClient()
                            .downloadFileFromAdc2(saveDir, fileToken, fileName), StringUtils.EMPTY);
            return ResponseMessage.getSuccessResponse(filePath);
        } catch (AppFileRequestException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
    }
}
