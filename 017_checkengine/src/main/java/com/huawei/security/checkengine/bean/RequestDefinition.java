package com.huawei.security.checkengine.bean;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * RequestDefinition defines an object to filter either
 * permitted or forbidden HTTP requests
 * <p>
 *
 */
public abstract class RequestDefinition extends BaseDefinitionClass {
    /**
     * 请求URI路径的正则表达式匹配
     */
    private Pattern servletPathPattern;
    /**
     * 请求param 值的正则匹配
     */
    private Pattern requestParamValuePattern;
    /**
     * 请求query string的正则匹配
     */
    private Pattern queryStringPattern;
    /**
     * 请求header 值的正则匹配
     */
    private Pattern headerValuePattern;
    /**
     * 请求cookie 值的正则匹配
     */
    private Pattern cookieValuePattern;
    /**
     * 请求URI路径的黑名单前缀词典匹配
     */
    private WordDictionaryClass servletPathPrefilter;
    /**
     * 请求param 值的黑名单前缀词典匹配
     */
    private WordDictionaryClass requestParamValuePrefilter;
    /**
     * 请求query string的黑名单前缀词典匹配
     */
    private WordDictionaryClass queryStringPrefilter;
    /**
     * 请求header 值的黑名单前缀词典匹配
     */
    private WordDictionaryClass headerValuePrefilter;
    /**
     * 请求cookie 值的黑名单前缀词典匹配
     */
    private WordDictionaryClass cookieValuePrefilter;

    /**
     * 请求补充规则
     */
    private Map<String, Pattern> supplementalRulesMap;
    /**
     * zip压缩包文件名称的正则匹配
     */
    private Pattern zippedFileNamePattern;
    /**
     * zip压缩包 zip路径的正则匹配
     */
    private Pattern zippedFolderNamePattern;
    /**
     * zip压缩包 zip文件名称的最大长度
     */
    private int zippedFilenameMaxLen;
    /**
     * zip压缩包 文件路径的最大长度
     */
    private int zippedPathMaxLen;
    /**
     * zip压缩包 zip路径的最大深度
     */
    private int zippedPathMaxDepth;
    /**
     * zip压缩包 文件数量的最大阈值，用于防止ZIP解压炸弹
     */
    private int zipBombThresholdFileCount;
    /**
     * zip压缩包 解压文件总大小的最大值，用于防止ZIP解压炸弹
     */
    private long zipBombThresholdTotalSize;
    /**
     * 是否允许接口请求体包含 DTD 指令，默认不允许
     */
    private boolean permissionDTD;

    /**
     * 构造函数
     *
     * @param enable
     *            是否启用
     * @param id
     *            唯一标识
     * @param description
     *            备注
     */
    protected RequestDefinition(boolean enable, String id, String description) {
        // Only the base fields are set here. Every pattern, prefilter and the supplemental map
        // stay null, the zip limits stay 0 and permissionDTD stays false until a setter runs.
        // Readers of these fields must allow for those defaults.
        super(enable, id, description);
    }

    /**
     * 获取 cookie value 前置校验对象，黑名单式校验
     *
     * @return
     *           cookie value 前置校验对象
     */
    public WordDictionaryClass getCookieValuePrefilter() {
        // Null when no cookie dictionary was set.
        return cookieValuePrefilter;
    }

    /**
     * 设置 cookie value 前置校验对象，黑名单式校验
     *
     * @param value
     *            cookie value 前置校验对象
     */
    public void setCookieValuePrefilter(WordDictionaryClass value) {
        // Stored by reference, not copied; null removes the prefilter.
        this.cookieValuePrefilter = value;
    }

    /**
     * 获取 cookie value 正则匹配式
     *
     * @return
     *           cookie value 正则匹配式
     */
    public Pattern getCookieValuePattern() {
        // Null when no cookie pattern was set.
        return cookieValuePattern;
    }

    /**
     * 设置 cookie value 正则匹配式
     *
     * @param pattern
     *            正则匹配式
     */
    public void setCookieValuePattern(Pattern pattern) {
        this.cookieValuePattern = pattern;
    }

    /**
     * 获取 http header value 前置校验对象，黑名单式校验
     *
     * @return
     *           http header value 前置校验对象
     */
    public WordDictionaryClass getHeaderValuePrefilter() {
        // Null when no header dictionary was set.
        return headerValuePrefilter;
    }

    /**
     * 设置 http header value 前置校验对象，黑名单式校验
     *
     * @param value
     *            http header value 前置校验对象
     */
    public void setHeaderValuePrefilter(WordDictionaryClass value) {
        this.headerValuePrefilter = value;
    }

    /**
     * 获取 http header value 正则匹配式
     *
     * @return
     *           http header value 正则匹配式
     */
    public Pattern getHeaderValuePattern() {
        // Null when no header pattern was set.
        return headerValuePattern;
    }

    /**
     * 设置 http header value 正则匹配式
     *
     * @param pattern
     *            正则匹配式
     */
    public void setHeaderValuePattern(Pattern pattern) {
        this.headerValuePattern = pattern;
    }

    /**
     * 获取 query string 模式串
     *
     * @return query string 模式串
     */
    public final Pattern getQueryStringPattern() {
        // Final, so subclasses cannot change what this returns; null when unset.
        return queryStringPattern;
    }

    /**
     * 设置 query string 模式串
     *
     * @param pattern query string 模式串
     */
    public void setQueryStringPattern(Pattern pattern) {
        this.queryStringPattern = pattern;
    }

    /**
     * 获取 query string前置校验字典
     *
     * @return query string前置校验字典
     */
    public WordDictionaryClass getQueryStringPrefilter() {
        // Null when no query string dictionary was set.
        return queryStringPrefilter;
    }

    /**
     * 设置 query string前置校验字典
     *
     * @param value query string前置校验字典
     */
    public void setQueryStringPrefilter(WordDictionaryClass value) {
        this.queryStringPrefilter = value;
    }

    /**
     * 获取 request param value 正则匹配式
     *
     * @return request param value 正则匹配式
     */
    public Pattern getRequestParamValuePattern() {
        // Null when no param value pattern was set.
        return requestParamValuePattern;
    }

    /**
     * 设置 request param value 正则匹配式
     *
     * @param pattern request param value 正则匹配式
     */
    public void setRequestParamValuePattern(Pattern pattern) {
        this.requestParamValuePattern = pattern;
    }

    /**
     * 获取 request param value 前置校验字典
     *
     * @return request param value 前置校验字典
     */
    public WordDictionaryClass getRequestParamValuePrefilter() {
        // Null when no param value dictionary was set.
        return requestParamValuePrefilter;
    }

    /**
     * 设置 request param value 前置校验字典
     *
     * @param value request param value 前置校验字典
     */
    public void setRequestParamValuePrefilter(WordDictionaryClass value) {
        this.requestParamValuePrefilter = value;
    }

    /**
     * 获取 请求Path 正则匹配
     *
     * @return 请求Path 正则匹配
     */
    public final Pattern getServletPathPattern() {
        // Final like the query string getter; null when unset.
        return servletPathPattern;
    }

    /**
     * 设置 请求Path 正则匹配
     *
     * @param pattern 请求Path 正则匹配式
     */
    public void setServletPathPattern(Pattern pattern) {
        this.servletPathPattern = pattern;
    }

    /**
     * 获取 请求Path 前置校验字典
     *
     * @return 请求Path 前置校验字典
     */
    public final WordDictionaryClass getServletPathPrefilter() {
        // Final; null when no path dictionary was set.
        return servletPathPrefilter;
    }

    /**
     * 设置 请求Path 前置校验字典
     *
     * @param value 请求Path 前置校验字典
     */
    public void setServletPathPrefilter(WordDictionaryClass value) {
        this.servletPathPrefilter = value;
    }

    /**
     * 获取请求补充规则校验，每个元素是一个补充规则的正则
     *
     * @return 请求补充规则校验
     */
    public Map<String, Pattern> getSupplementalRulesMap() {
        // Returns the stored map itself, not a copy, so changes made through it alter this
        // definition. It is null until set.
        return supplementalRulesMap;
    }

    /**
     * 设置请求补充规则校验
     *
     * @param pattern 请求补充规则校验
     */
    public void setSupplementalRulesMap(Map<String, Pattern> pattern) {
        // Kept by reference, so later changes by the caller show up here.
        this.supplementalRulesMap = pattern;
    }

    /**
     * 获取 zip压缩包的最大文件数量
     *
     * @return zip压缩包的最大文件数量
     */
    public int getZipBombThresholdFileCount() {
        // 0 until set.
        return zipBombThresholdFileCount;
    }

    /**
     * 设置 zip压缩包最大文件数量
     *
     * @param count
     *            zip压缩包的最大文件数量
     */
    public void setZipBombThresholdFileCount(int count) {
        this.zipBombThresholdFileCount = count;
    }

    /**
     * 获取 zip压缩包解压后文件总大小的最大值
     *
     * @return zip压缩包解压后文件总大小的最大值
     */
    public long getZipBombThresholdTotalSize() {
        // A long, unlike the other limits, so it can hold totals above Integer.MAX_VALUE. It is 0
        // until set.
        return zipBombThresholdTotalSize;
    }

    /**
     * 设置 zip压缩包解压后文件总大小的最大值
     *
     * @param size
     *            zip压缩包解压后文件总大小的最大值
     */
    public void setZipBombThresholdTotalSize(long size) {
        // No range check; zero or negative values are stored as given.
        this.zipBombThresholdTotalSize = size;
    }

    /**
     * 获取 zip压缩包文件名称的最大长度
     *
     * @return zip压缩包文件名称的最大长度
     */
    public int getZippedFilenameMaxLen() {
        return zippedFilenameMaxLen;
    }

    /**
     * 设置 zip压缩包文件名称的最大长度
     *
     * @param len
     *            zip压缩包文件名称的最大长度
     */
    public void setZippedFilenameMaxLen(int len) {
        // No range check; the value is stored as given.
        this.zippedFilenameMaxLen = len;
    }

    /**
     * 获取 zip 压缩包文件名称的白名单正则
     *
     * @return zip 压缩包文件名称的白名单正则
     */
    public Pattern getZippedFileNamePattern() {
        return zippedFileNamePattern;
    }

    /**
     * 设置 zip 压缩包文件名称的白名单正则
     *
     * @param pattern
     *            zip 压缩包文件名称的白名单正则
     */
    public void setZippedFileNamePattern(Pattern pattern) {
        this.zippedFileNamePattern = pattern;
    }

    /**
     * 获取 zip 压缩包文件夹名称的白名单正则
     *
     * @return zip 压缩包文件夹名称的白名单正则
     */
    public Pattern getZippedFolderNamePattern() {
        return zippedFolderNamePattern;
    }

    /**
     * 设置 zip 压缩包文件夹名称的白名单正则
     *
     * @param pattern
     *            zip 压缩包文件夹名称的白名单正则
     */
    public void setZippedFolderNamePattern(Pattern pattern) {
        this.zippedFolderNamePattern = pattern;
    }

    /**
     * 获取 zip压缩包中文件路径的最大深度
     *
     * @return zip压缩包文件路径的深度
     */
    public int getZippedPathMaxDepth() {
        return zippedPathMaxDepth;
    }

    /**
     * 设置 zip压缩包中文件路径的最大深度
     *
     * @param dept
     *            zip压缩包文件路径的最大深度
     */
    public void setZippedPathMaxDepth(int dept) {
        // No range check; the depth is stored as given.
        this.zippedPathMaxDepth = dept;
    }

    /**
     * 获取 zip压缩包中文件路径的最大长度
     *
     * @return zip压缩包文件路径的长度
     */
    public int getZippedPathMaxLen() {
        return zippedPathMaxLen;
    }

    /**
     * 设置 zip压缩包中文件路径的最大长度
     *
     * @param len
     *            zip压缩包文件路径的最大长度
     */
    public void setZippedPathMaxLen(int len) {
        this.zippedPathMaxLen = len;
    }

    /**
     * 获取 请求体是否允许包含 DTD 指令
     *
     * @return 请求体是否允许包含 DTD 指令
     */
    public boolean isPermissionDTD() {
        // False unless setPermissionDTD(true) was called, which matches the field's default of no
        // DTD.
        return permissionDTD;
    }

    /**
     * 设置 请求体是否允许包含 DTD 指令
     *
     * @param dtd 请求体是否允许包含 DTD 指令
     */
    public void setPermissionDTD(boolean dtd) {
        this.permissionDTD = dtd;
    }
}
