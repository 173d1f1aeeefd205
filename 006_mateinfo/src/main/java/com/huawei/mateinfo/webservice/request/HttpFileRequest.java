package com.huawei.mateinfo.webservice.request;

/**
 * A file request sent over HTTP.
 */
public interface HttpFileRequest {
    /**
     * Executes the request.
     *
     * @param filePath filePath
     * @return response content
     */
    String doRequest(String filePath);
}
