package com.huawei.gtscloud.alarmsdk.util;

import java.util.Arrays;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.ProtocolVersion;
import org.apache.hc.core5.http.message.BasicHeader;

/**
 * httpResponse dao 层
 *
 */
public class HttpResponseDAO {
    private int httpCode;

    private Header[] headers;

    private ProtocolVersion version;

    private String responsePhrase;

    private String responseBody;

    /**
     * 获取 状态码
     *
     * @return int httpCode
     */
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * 设置 状态码
     *
     * @param httpCode 状态码
     */
    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * 获取 响应header
     *
     * @return headers
     */
    public Header[] getHeaders() {
        // An empty set of headers comes back as null, not as an empty array. The copies are fresh
        // BasicHeader objects, so callers cannot change the stored headers.
        if (null == headers || headers.length == 0){
            return null;
        }
        Header[] returnArray = new Header[headers.length];
        for (int i = 0;i < headers.length ; i++){
            returnArray [i] = new BasicHeader(headers[i].getName(),headers[i].getValue(),headers[i].isSensitive());
        }
        return returnArray;
    }

    /**
     * 设置 响应header
     *
     * @param headerArr headers
     */
    public void setHeaders(Header[] headerArr) {
        // null and empty input are both stored as null, which keeps getHeaders returning null for
        // "no headers". The headers are copied so that the stored ones are independent of the
        // response they came from.
        if (null == headerArr || headerArr.length == 0){
            this.headers = null;
            return;
        }
        this.headers = new Header[headerArr.length];
        for (int i = 0;i < headerArr.length ; i++){
            this.headers [i] = new BasicHeader(headerArr[i].getName(),headerArr[i].getValue(),headerArr[i].isSensitive());
        }
    }

    /**
     * 版本
     *
     * @return the version
     */
    public ProtocolVersion getVersion() {
        return version;
    }

    /**
     * 版本
     *
     * @param version the version to set
     */
    public void setVersion(ProtocolVersion version) {
        this.version = version;
    }

    /**
     * the responsePhrase
     *
     * @return the responsePhrase
     */
    public String getResponsePhrase() {
        return responsePhrase;
    }

    /**
     * the responsePhrase
     *
     * @param responsePhrase the responsePhrase
     */
    public void setResponsePhrase(String responsePhrase) {
        this.responsePhrase = responsePhrase;
    }

    /**
     * the responseBody
     *
     * @return the responseBody
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * the responseBody
     *
     * @param responseBody the responseBody
     */
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * 可见
     *
     * @return return String
     */
    @Override
    public String toString() {
        // Includes the full body and all header values, so logging this object logs them too.
        return "HttpResponseDAO{" +
                "httpCode=" + httpCode +
                ", headers=" + Arrays.toString(headers) +
                ", version=" + version +
                ", responsePhrase='" + responsePhrase + '\'' +
                ", responseBody='" + responseBody + '\'' +
                '}';
    }
}
