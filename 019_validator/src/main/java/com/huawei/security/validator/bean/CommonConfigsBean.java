/*
 * Holds the global validation settings as a mutable bean. These include per-source switches for
 * checking all parameters, limits on JSON key nesting, array size and input stream size, and sets
 * and per-URL maps of parameter names. Scalar fields start with built-in defaults, so an option
 * that is never set keeps its default. Most collection getters create and store an empty HashSet
 * or HashMap on first call, so callers can fill the returned object directly; commonValidatorsMap
 * has no such default. Setters store the given collection itself, replacing any lazily created
 * one.
 */
package com.huawei.security.validator.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全局配置javabean
 *
 */
public class CommonConfigsBean {

    /**
     * These constants are copied into maxArraySize, inputStreamMaxSize (100 * 1024 = 102400) and
     * jsonKeyMaxNesting when an instance is built; setters can override them per instance.
     */
    private static final int MAX_ARRAY_SIZE = 50;

    /**
     * 传入流的最大值
     */
    private static final long MAX_STREAM_SIZE = 100 * 1024L;

    private static final int MAX_JSON_NEST = 5;


    /**
     * Maps a name to its validator list; it is null until set, unlike the lazily created
     * collections below.
     */
    private Map<String, List<ValidatorBean>> commonValidatorsMap;

    /**
     * The five all-param-check switches for form, JSON, XML, URL path and query string each
     * default to true and are set independently.
     */
    private boolean formAllParamCheck = true;

    private boolean jsonAllParamCheck = true;

    private boolean xmlAllParamCheck = true;

    private boolean urlPathAllParamCheck = true;

    private boolean queryStringAllParamCheck = true;

    /**
     * addAppName is the only boolean option here that defaults to false.
     */
    private boolean addAppName = false;

    private boolean checkUserConfig = true;

    private boolean allowEmptyValue = true;

    private boolean parseEmptyMapArray = true;

    /**
     * No default; getXmlEntity returns null until set.
     */
    private String xmlEntity;

    private int jsonKeyMaxNesting = MAX_JSON_NEST;

    /**
     * maxArraySize keeps its value even while limitArraySize is false, since the two are stored
     * separately.
     */
    private boolean limitArraySize = true;

    private int maxArraySize = MAX_ARRAY_SIZE;

    /**
     * Null by default.
     */
    private String i18nBaseName = null;

    /**
     * 限制流的大小
     */
    private long inputStreamMaxSize = MAX_STREAM_SIZE;

    private Set<String> excludeParam;

    private Set<String> excludeUrlPathParam;

    private Set<String> publicXmlParam;

    private Set<String> publicJsonParam;
    private Set<String> publicQueryStringParam;

    /**
     * Per-URL sets keyed by the configured URL string; getXmlParamSet and getJsonParam read the
     * XML and JSON maps directly, without creating them.
     */
    private Map<String, Set<String>> excludeXmlParamMap;

    private Map<String, Set<String>> excludeJsonParamMap;

    private Map<String, Set<String>> excludeQueryStingParamMap;

    /**
     * Defaults to true.
     */
    private boolean interceptOnFailed = true;
    /**
     * No default; null until set.
     */
    private String jsonParserType;

    public boolean isAddAppName() {
        return this.addAppName;
    }

    public void setAddAppName(boolean addAppName) {
        this.addAppName = addAppName;
    }

    public boolean isFormAllParamCheck() {
        return formAllParamCheck;
    }

    public void setFormAllParamCheck(boolean formAllParamCheck) {
        this.formAllParamCheck = formAllParamCheck;
    }

    public boolean isJsonAllParamCheck() {
        return jsonAllParamCheck;
    }

    public void setJsonAllParamCheck(boolean jsonAllParamCheck) {
        this.jsonAllParamCheck = jsonAllParamCheck;
    }

    public boolean isXmlAllParamCheck() {
        return xmlAllParamCheck;
    }

    public void setXmlAllParamCheck(boolean xmlAllParamCheck) {
        this.xmlAllParamCheck = xmlAllParamCheck;
    }

    /**
     * Example: on a fresh bean, getPublicXmlParam().add("id") creates the set, stores it and keeps
     * id for later calls.
     */
    public Set<String> getPublicXmlParam() {
        if (publicXmlParam == null) {
            publicXmlParam = new HashSet<>(16);
        }
        return publicXmlParam;
    }

    public void setPublicXmlParam(Set<String> publicXmlParam) {
        this.publicXmlParam = publicXmlParam;
    }

    public Set<String> getPublicJsonParam() {
        if (publicJsonParam == null) {
            publicJsonParam = new HashSet<>(16);
        }
        return publicJsonParam;
    }

    public void setPublicJsonParam(Set<String> publicJsonParam) {
        this.publicJsonParam = publicJsonParam;
    }

    public Set<String> getPublicQueryStringParam() {
        if (publicQueryStringParam == null) {
            publicQueryStringParam = new HashSet<>(16);
        }
        return publicQueryStringParam;
    }

    public void setPublicQueryStringParam(Set<String> publicQueryStringParam) {
        this.publicQueryStringParam = publicQueryStringParam;
    }

    public Map<String, Set<String>> getExcludeXmlParamMap() {
        if (excludeXmlParamMap == null) {
            excludeXmlParamMap = new HashMap<>(16);
        }
        return excludeXmlParamMap;
    }

    public void setExcludeXmlParamMap(Map<String, Set<String>> excludeXmlParamMap) {
        this.excludeXmlParamMap = excludeXmlParamMap;
    }

    /**
     * Returns an immutable empty set only while the map has never been created. Once
     * getExcludeXmlParamMap has created it, even as an empty map, an unknown configUrl yields null
     * from HashMap.get. The result for the same key therefore depends on call order, and callers
     * must handle both an empty set and null.
     */
    public Set<String> getXmlParamSet(String configUrl) {
        if (excludeXmlParamMap != null) {
            return excludeXmlParamMap.get(configUrl);
        }
        return Collections.emptySet();
    }

    public Map<String, Set<String>> getExcludeJsonParamMap() {
        if (excludeJsonParamMap == null) {
            excludeJsonParamMap = new HashMap<>(16);
        }
        return excludeJsonParamMap;
    }

    public void setExcludeJsonParamMap(Map<String, Set<String>> excludeJsonParamMap) {
        this.excludeJsonParamMap = excludeJsonParamMap;
    }

    public Map<String, Set<String>> getExcludeQueryStingParamMap() {
        if (excludeQueryStingParamMap == null) {
            excludeQueryStingParamMap = new HashMap<>(16);
        }
        return excludeQueryStingParamMap;
    }

    public void setExcludeQueryStingParamMap(Map<String, Set<String>> excludeQueryStingParamMap) {
        this.excludeQueryStingParamMap = excludeQueryStingParamMap;
    }

    /**
     * Behaves like getXmlParamSet but reads the JSON map; the query-string map has no such lookup.
     */
    public Set<String> getJsonParam(String configUrl) {
        if (excludeJsonParamMap != null) {
            return excludeJsonParamMap.get(configUrl);
        }
        return Collections.emptySet();
    }

    public Set<String> getExcludeParam() {
        if (excludeParam == null) {
            excludeParam = new HashSet<>(16);
        }
        return excludeParam;
    }

    public void setExcludeParam(Set<String> excludeParam) {
        this.excludeParam = excludeParam;
    }

    /**
     * Returns null until setCommonValidatorsMap is called.
     */
    public Map<String, List<ValidatorBean>> getCommonValidatorsMap() {
        return commonValidatorsMap;
    }

    public void setCommonValidatorsMap(Map<String, List<ValidatorBean>> commonValidatorsMap) {
        this.commonValidatorsMap = commonValidatorsMap;
    }

    public boolean isUrlPathAllParamCheck() {
        return urlPathAllParamCheck;
    }

    public void setUrlPathAllParamCheck(boolean urlPathAllParamCheck) {
        this.urlPathAllParamCheck = urlPathAllParamCheck;
    }

    public Set<String> getExcludeUrlPathParam() {
        if (excludeUrlPathParam == null) {
            excludeUrlPathParam = new HashSet<>(16);
        }
        return excludeUrlPathParam;
    }

    public void setExcludeUrlPathParam(Set<String> excludeUrlPathParam) {
        this.excludeUrlPathParam = excludeUrlPathParam;
    }

    public String getXmlEntity() {
        return xmlEntity;
    }

    public void setXmlEntity(String xmlEntity) {
        this.xmlEntity = xmlEntity;
    }

    public int getJsonKeyMaxNesting() {
        return jsonKeyMaxNesting;
    }

    /**
     * No range check is made here or in setInputStreamMaxSize or setMaxArraySize: zero or negative
     * values are stored as given.
     */
    public void setJsonKeyMaxNesting(int jsonKeyMaxNesting) {
        this.jsonKeyMaxNesting = jsonKeyMaxNesting;
    }

    public long getInputStreamMaxSize() {
        return inputStreamMaxSize;
    }

    public void setInputStreamMaxSize(long inputStreamMaxSize) {
        this.inputStreamMaxSize = inputStreamMaxSize;
    }

    public boolean isInterceptOnFailed() {
        return interceptOnFailed;
    }

    public void setInterceptOnFailed(boolean interceptOnFailed) {
        this.interceptOnFailed = interceptOnFailed;
    }

    public boolean isCheckUserConfig() {
        return checkUserConfig;
    }

    public void setCheckUserConfig(boolean checkUserConfig) {
        this.checkUserConfig = checkUserConfig;
    }

    public boolean isQueryStringAllParamCheck() {
        return queryStringAllParamCheck;
    }

    public void setQueryStringAllParamCheck(boolean queryStringAllParamCheck) {
        this.queryStringAllParamCheck = queryStringAllParamCheck;
    }

    public boolean isLimitArraySize() {
        return limitArraySize;
    }

    public void setLimitArraySize(boolean limitArraySize) {
        this.limitArraySize = limitArraySize;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public String getI18nBaseName() {
        return i18nBaseName;
    }

    public void setI18nBaseName(String i18nBaseName) {
        this.i18nBaseName = i18nBaseName;
    }

    public boolean isAllowEmptyValue() {
        return allowEmptyValue;
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        this.allowEmptyValue = allowEmptyValue;
    }

    public boolean isParseEmptyMapArray() {
        return parseEmptyMapArray;
    }

    public void setParseEmptyMapArray(boolean parseEmptyMapArray) {
        this.parseEmptyMapArray = parseEmptyMapArray;
    }

    public String getJsonParserType() {
        return jsonParserType;
    }

    public void setJsonParserType(String jsonParserType) {
        this.jsonParserType = jsonParserType;
    }
}
