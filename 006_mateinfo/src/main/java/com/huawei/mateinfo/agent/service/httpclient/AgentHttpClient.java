package com.huawei.mateinfo.agent.service.httpclient;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.Method;

/**
 * http请求工具类.
 */
public interface AgentHttpClient {
    /**
     * 发送请求，并获取从RPA服务器返回的响应
     *
     * @param uri 资源的路径
     * @param jsonString 需要附加的json内容.
     * @return 从RPA服务器返回的响应
     */
    public String sendJsonRequest(String uri, String jsonString);

    /**
     * 发送请求，并获取从RPA服务器返回的响应
     *
     * @param uri 资源的路径
     * @param jsonString 需要附加的json内容.
     * @param httpMethod 需要支持的请求方式
     * @return 从RPA服务器返回的响应
     */
    public String sendJsonRequest(String uri, String jsonString, Method httpMethod);

    /**
     * 发送请求，并获取从RPA服务器返回的响应
     *
     * @param uri 资源的路径
     * @param jsonString 需要附加的json内容.
     * @param httpMethod 需要支持的请求方式
     * @param headers 需要设置的http头
     * @return 从RPA服务器返回的响应
     */
    String sendJsonRequest(String uri, String jsonString, Method httpMethod, List<Header> headers);

    /**
     * 获取资源的上传服务路径
     *
     * @param folder 上传资源对应的目录
     * @return 完整的上传路径
     */
    String getUploadServiceUri(String folder);

    /**
     * 获取RPA服务器上的资源文件对应的下载地址
     *
     * @param batchId 批次ID
     * @param attachmentId 附件ID
     * @param folder 目录
     * @return 完整的下载地址
     */
    String buildDownloadUrl(String batchId, String attachmentId, String folder);

    /**
     * 下载文件
     *
     * @param attachmentId 附件ID
     * @param folder 目录
     * @param customValue 自定义值
     * @param localFilePath 本地保存目录
     * @return File
     */
    File downloadFileByPost(String attachmentId, String folder, String customValue, String localFilePath);

    /**
     * 上传文件到RPA服务器
     *
     * @param filePath 本地文件路径
     * @param folder 目录
     * @return 上传成功后的RPA文件ID
     */
    String uploadFile(String filePath, String folder);

    /**
     * 上传应用模型文件到RPA服务器
     *
     * @param filePath 本地应用模型文件路径
     * @param appName 应用名称
     * @return 服务器响应内容
     */
    String uploadAppModelFile(String filePath, String appName);

    /**
     * 从RPA服务器下载应用模型文件
     *
     * @param savePath 本地保存目录
     * @param batchId 批次ID
     * @param attachmentId 附件ID
     * @param appName 应用名称
     * @return 下载成功的文件路径
     */
    String downloadAppModelFile(String savePath, String batchId, String attachmentId, String appName);

    /**
     * 上传文件到ADC2.0
     *
     * @param filePath 文件路径
     * @param fileToken 文件token
     * @return 服务器响应内容
     */
    String uploadFileToAdc2(String filePath, String fileToken);

    /**
     * 从ADC2.0下载文件
     *
     * @param savePath 本地保存目录
     * @param fileToken 文件token
     * @param fileName 文件名
     * @return 文件路径
     */
    String downloadFileFromAdc2(String savePath, String fileToken, String fileName);

    /**
     * 上传文件，返回文件id
     *
     * @param filePath 本地文件路径
     * @param jsonParams 以json形式附加的业务参数
     * @param folder 目录
     * @param throwEx 返回结果为空时是否抛出异常
     * @return 文件id
     */
    String uploadFile(String filePath, Map<String, String> jsonParams, String folder, boolean throwEx);

    /**
     * 使用get方法下载文件
     *
     * @param url：文件下载服务器的url连接
     * @param filePath：文件保存路径
     * @param isFile：filePath是否为完整的文件路径
     * @return File
     */
    File downloadByGet(String url, String filePath, boolean isFile);

    /**
     * 使用get方法下载文件
     *
     * @param url：文件下载服务器的url连接
     * @param filePath：文件保存路径
     */
    void downloadByGet(String url, String filePath);

    /**
     * 重置认证方式的缓存
     */
    void resetAuthCache(String extraUrlWithResetCache, String token);

    /**
     * Overload with no arguments; the two-argument form above also receives an extra URL and a
     * token.
     */
    void resetAuthCache();
}
