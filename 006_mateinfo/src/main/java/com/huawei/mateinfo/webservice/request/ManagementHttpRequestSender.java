package com.huawei.mateinfo.webservice.request;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.util.List;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends requests to the management server.
 */
public class ManagementHttpRequestSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagementHttpRequestSender.class);

    /**
     * Sends a JSON request with the POST method.
     *
     * @param requestUrl requestUrl
     * @param requestMsg requestMsg
     * @return response content or an error response
     */
    public static String sendRequestToManagement(final String requestUrl, final String requestMsg) {
        return sendRequestToManagement(requestUrl, requestMsg, Method.POST);
    }

    /**
     * Sends a JSON request without extra headers.
     *
     * @param requestUrl requestUrl
     * @param requestMsg requestMsg
     * @param requestMethod requestMethod
     * @return response content or an error response
     */
    public static String sendRequestToManagement(final String requestUrl, final String requestMsg,
        final Method requestMethod) {
        return sendRequestToManagement(requestUrl, requestMsg, requestMethod, null);
    }

    /**
     * Sends a JSON request.
     *
     * @param requestUrl url
     * @param requestMsg msg
     * @param requestMethod method
     * @param headerList http headers
     * @return response content or an error response
     */
    public static String sendRequestToManagement(final String requestUrl, final String requestMsg,
        final Method requestMethod, final List<Header> headerList) {
        // The offline check runs before any delay or network call, so an offline client gets an
        // error response at once.
        if (ClientStatusManager.getInstance().isConnOffline()) {
            // Requests are only sent while the client is online
            return ResponseMessage.getErrorResponse("Send request failed.The client must be online.");
        }
        // Failures never propagate, and callers always get a string: either the server response or
        // an error response built from the exception.
        try {
            // Each request waits 400 ms before it is sent, which spaces out successive calls to
            // the server.
            ThreadUtils.sleep(400L);
            return AgentHttpClientFactory.getHttpClient().sendJsonRequest(requestUrl, requestMsg, requestMethod,
                headerList);
        } catch (HttpRuntimeException e) {
            LOGGER.error("The server or network is abnormal:", e);
            return ResponseMessage.getErrorResponse(e.getMessage());
        } catch (AgentRuntimeException e) {
            LOGGER.error("An exception occurred when sending the request:", e);
            return ResponseMessage.getErrorResponse(e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Unexpected error occurred:", e);
            return ResponseMessage.getErrorResponse("Error occur in WebService server.");
        }
    }

    /**
     * Executes a file request.
     *
     * @param httpFileRequest request
     * @param appName app name
     * @return response content
     * @throws AppFileRequestException if the request fails
     */
    public static String doExecuteFileRequest(HttpFileRequest httpFileRequest, String appName)
        throws AppFileRequestException {
        // Unlike the JSON sender, there is no online check here, and every failure becomes a
        // checked AppFileRequestException.
        try {
            ThreadUtils.sleep(400L);
            return httpFileRequest.doRequest(appName);
        } catch (HttpRuntimeException e) {
            LOGGER.error("The server or network is abnormal:", e);
            String errMsg = e.getMessage();
            // A 403 from the server gets a message naming the url and app, since the usual causes
            // are a missing app or a missing url permission.
            if (e.getCode() == 403) {
                errMsg =
                    "Request to url:[" + e.getUrl() + "] failed, because " + "access user lack of url permission."
                        + "Please check if the app:[" + appName + "] is exist."
                        + "If app exist,then add the url permission for the current access user in orchestrator.";
            }
            throw new AppFileRequestException(errMsg);
        } catch (AgentRuntimeException e) {
            LOGGER.error("An exception occurred when sending the request:", e);
            throw new AppFileRequestException(e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Unexpected error occurred:", e);
            throw new AppFileRequestException("Error occur in http file request.");
        }
    }
}
