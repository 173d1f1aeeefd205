/*
 * Carries one request's extracted inputs between validation steps as a plain mutable holder. It
 * covers request parameters, raw XML and JSON bodies, the query string in raw and parsed form,
 * path parameters and the decode pattern. Every field starts null until its setter runs, and no
 * accessor computes, checks or copies anything.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;

import java.util.Map;

/**
 * 公共数据
 *
 */
public class PublicData {
    /**
     * 请求属性
     */
    private Map<String, String[]> requestData;

    /**
     * xml 数据
     */
    private String xmlData;

    /**
     * json 数据
     */
    private String jsonData;

    /**
     * 请求属性
     */
    private String requestParamSetName;

    /**
     * 查询字符串
     */
    private String queryString;

    /**
     *  去掉 DOCTYPE 中的 xml 数据
     */
    private String removeDOCTYPExml;

    /**
     * URL 路径参数
     *  A collection of URL path parameters
     */
    private UrlPathParameter urlPathParameter;

    /**
     * 查询字符串参数
     *  A collection of query string parameters
     */
    private QueryStringParameter queryStringParameter;

    /**
     * 解码格式
     *  Decode format
     */
    private String decodePattern;

    public String getDecodePattern() {
        return decodePattern;
    }

    public void setDecodePattern(String decodePattern) {
        this.decodePattern = decodePattern;
    }

    public String getRemoveDOCTYPExml() {
        return removeDOCTYPExml;
    }

    public void setRemoveDOCTYPExml(String removeDOCTYPExml) {
        this.removeDOCTYPExml = removeDOCTYPExml;
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by every holder of this
     * object.
     */
    public Map<String, String[]> getRequestData() {
        return requestData;
    }

    /**
     * Keeps the caller's map reference rather than a copy, so later changes by the caller show
     * through getRequestData.
     */
    public void setRequestData(Map<String, String[]> requestData) {
        this.requestData = requestData;
    }

    /**
     * May be null when no XML body was set, so callers must check before use.
     */
    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getRequestParamSetName() {
        return requestParamSetName;
    }

    public void setRequestParamSetName(String requestParamSetName) {
        this.requestParamSetName = requestParamSetName;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public UrlPathParameter getUrlPathParameter() {
        return urlPathParameter;
    }

    /**
     * Stored by reference, like every setter here; passing null clears the value.
     */
    public void setUrlPathParameter(UrlPathParameter urlPathParameter) {
        this.urlPathParameter = urlPathParameter;
    }

    public QueryStringParameter getQueryStringParameter() {
        return queryStringParameter;
    }

    public void setQueryStringParameter(QueryStringParameter queryStringParameter) {
        this.queryStringParameter = queryStringParameter;
    }
}
