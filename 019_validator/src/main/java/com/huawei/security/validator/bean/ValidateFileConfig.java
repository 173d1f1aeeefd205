/*
 * Holds the validation filter's file settings and the allowed content types for XML, JSON and form
 * requests. The constructor reads them from servlet filter init parameters. Each content-type list
 * starts with a default that is replaced only when the matching init parameter has text. The
 * validate file path, load method and properties file path are copied as given, so they stay null
 * when absent. Setters let code change any value after construction.
 */
package com.huawei.security.validator.bean;

import javax.servlet.FilterConfig;

import org.springframework.util.StringUtils;

/**
 * Validate元素的配置信息
 *
 */
public class ValidateFileConfig {
    // 默认的XMLcontente-type的白名单
    private String xmlContentTypeWhiteList = "text/xml#;#application/xml";

    // 默认的JSONcontente-type的白名单
    private String jsonContentTypeWhiteList = "application/json";

    // 默认的FORMcontente-type的白名单
    private String formContentTypeWhiteList = "application/x-www-form-urlencoded";

    /**
     * Passes null, so all three content-type lists keep their defaults and the three path settings
     * stay null.
     */
    public ValidateFileConfig() {
        this(null);
    }

    /**
     * Field initializers run before this body, so the default lists are already set when the null
     * check returns early or an override is skipped.
     */
    public ValidateFileConfig(FilterConfig filterConfig) {
        if (filterConfig == null) {
            return;
        }
        // These three are copied without an emptiness check, so a missing parameter leaves null
        // rather than a default.
        this.validateFilePath = filterConfig.getInitParameter("validateFilePath");
        this.loadFileMethod = filterConfig.getInitParameter("loadFileMethod");
        this.propertiesFilePath = filterConfig.getInitParameter("propertiesFilePath");
        // An empty or missing value keeps the default; for example, if only
        // json_content_type_white_list is configured, XML keeps the two-type default joined by
        // "#;#" and form keeps application/x-www-form-urlencoded.
        if (!StringUtils.isEmpty(filterConfig.getInitParameter("xml_content_type_white_list"))) {
            this.xmlContentTypeWhiteList = filterConfig.getInitParameter("xml_content_type_white_list");
        }
        if (!StringUtils.isEmpty(filterConfig.getInitParameter("json_content_type_white_list"))) {
            this.jsonContentTypeWhiteList = filterConfig.getInitParameter("json_content_type_white_list");
        }
        if (!StringUtils.isEmpty(filterConfig.getInitParameter("form_content_type_white_list"))) {
            this.formContentTypeWhiteList = filterConfig.getInitParameter("form_content_type_white_list");
        }
    }

    /** 校验文件的路径 **/
    private String validateFilePath;

    /** 加载校验文件的方式 **/
    private String loadFileMethod;

    /** 属性文件的路径 **/
    private String propertiesFilePath;

    public String getValidateFilePath() {
        return validateFilePath;
    }

    public void setValidateFilePath(String validateFilePath) {
        this.validateFilePath = validateFilePath;
    }

    public String getLoadFileMethod() {
        return loadFileMethod;
    }

    public void setLoadFileMethod(String loadFileMethod) {
        this.loadFileMethod = loadFileMethod;
    }

    public String getPropertiesFilePath() {
        return propertiesFilePath;
    }

    public void setPropertiesFilePath(String propertiesFilePath) {
        this.propertiesFilePath = propertiesFilePath;
    }

    public String getXmlContentTypeWhiteList() {
        return xmlContentTypeWhiteList;
    }

    public void setXmlContentTypeWhiteList(String xmlContentTypeWhiteList) {
        this.xmlContentTypeWhiteList = xmlContentTypeWhiteList;
    }

    public String getJsonContentTypeWhiteList() {
        return jsonContentTypeWhiteList;
    }

    public void setJsonContentTypeWhiteList(String jsonContentTypeWhiteList) {
        this.jsonContentTypeWhiteList = jsonContentTypeWhiteList;
    }

    public String getFormContentTypeWhiteList() {
        return formContentTypeWhiteList;
    }

    public void setFormContentTypeWhiteList(String formContentTypeWhiteList) {
        this.formContentTypeWhiteList = formContentTypeWhiteList;
    }

}
