package com.huawei.mateinfo.webservice.appproxy;

/**
 * App接口协议
 */
public interface AppProxyWebService {

    /**
     * 调用App服务
     *
     * @param requestMsg 请求消息
     * @return 调用结果
     */
    String callAppService(String requestMsg);

    /**
     * 上传模型文件
     *
     * @param modelFileInfo 模型文件信息
     * @return 上传结果
     */
    String uploadAppModelFile(String modelFileInfo);

    /**
     * 下载模型文件
     *
     * @param modelFileInfo 模型文件信息
     * @return 下载结果
     */
    String downloadAppModelFile(String modelFileInfo);

}
