/*
 * Static accessors that map fixed key names to request paths through a single lazily created
 * RequestUrlManager. Each method passes one hardcoded key to that manager's get, so the prefixing
 * and fallback rules belong to the manager, not to this class. A key the manager does not know
 * yields null. Several keys here, such as heartbeat, pushEsn and pullTask, are absent from
 * AbstractUrlManager's built-in maps, so with that base class they resolve only if the subclass's
 * custom map supplies them.
 */
package com.huawei.mateinfo.agent.config;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.agent.spi.RequestUrlManager;

public class HttpUrlHolder {
    /**
     * Suppliers.memoize calls RequestUrlManager.getInstance once, on the first get, and every
     * later call reuses that instance; path prefixes are still worked out on each lookup.
     */
    private static Supplier<RequestUrlManager> urlConstants = Suppliers.memoize(RequestUrlManager::getInstance);

    /**
     * 获取修改后的地址管理类
     * 
     * @return 地址管理类
     */
    protected static RequestUrlManager getModifiedUrlManager() {
        // Returns the same cached manager, so callers can resolve keys that have no dedicated
        // accessor here.
        return urlConstants.get();
    }

    /**
     * 心跳请求地址
     *
     * @return HeartbeatUrl
     */
    public static String heartbeatUrl() {
        // With an AbstractUrlManager this key has no built-in entry, so it resolves only through
        // the custom map.
        return urlConstants.get().get("heartbeat");
    }

    /**
     * push the esn on the earliest of connect
     * 
     * @return esn
     */
    public static String pushEsn() {
        return urlConstants.get().get("pushEsn");
    }

    /**
     * 文件上传地址
     *
     * @return uploadUrl
     */
    public static String uploadUrl() {
        // The common map holds "/file/upload", so the result carries the login or edition prefix,
        // for example "/ipa-runtime-api/file/upload".
        return urlConstants.get().get("upload");
    }

    /**
     * 文件下载地址
     *
     * @return downloadUrl
     */
    public static String downloadUrl() {
        return urlConstants.get().get("download");
    }

    /**
     * 拉取任务地址
     *
     * @return pullTaskUrl
     */
    public static String pullTaskUrl() {
        // Must match the key name used in the manager's map exactly; an unknown key gives null,
        // not an error.
        return urlConstants.get().get("pullTask");
    }

    /**
     * 拉取取消任务地址
     *
     * @return pullStopTaskUrl
     */
    public static String pullStopTaskUrl() {
        return urlConstants.get().get("pullStopTask");
    }

    /**
     * 拉取取消任务列表地址
     *
     * @return pullStopTaskListUrl
     */
    public static String pullStopTaskListUrl() {
        return urlConstants.get().get("pullStopTaskList");
    }

    /**
     * 推送流程结果地址
     *
     * @return pushTaskResultUrl
     */
    public static String pushTaskResultUrl() {
        return urlConstants.get().get("pushResult");
    }

    /**
     * 推送任务结果地址
     *
     * @return pushTaskRecordResultUrl
     */
    public static String pushTaskRecordResultUrl() {
        return urlConstants.get().get("pushRecordResult");
    }

    /**
     * 拉取机器人配置地址
     *
     * @return pullRobotUrl
     */
    public static String pullRobotUrl() {
        return urlConstants.get().get("pullRobot");
    }

    /**
     * 拉取机器人配置地址
     *
     * @return pullRobotUrlOld
     */
    public static String pullRobotUrlOld() {
        return urlConstants.get().get("pullRobotOld");
    }

    /**
     * 长链接任务请求地址
     *
     * @return connectionPullUrl
     */
    public static String connectionPullUrl() {
        return urlConstants.get().get("connectionPull");
    }

    /**
     * 长链接任务结果推送地址
     *
     * @return connectionSendResultUrl
     */
    public static String connectionSendResultUrl() {
        return urlConstants.get().get("connectionSendResult");
    }

    /**
     * 拉取证书地址
     * 
     * @return pullCertificateUrl
     */
    public static String pullCertificateUrl() {
        return urlConstants.get().get("pullCertificate");
    }

    /**
     * 推送客户端日志地址
     *
     * @return pushLogUrl
     */
    public static String pushLogUrl() {
        return urlConstants.get().get("pushLog");
    }

    /**
     * 拉取证书吊销列表地址
     *
     * @return pullCrlUrl
     */
    public static String pullCrlUrl() {
        return urlConstants.get().get("pullCrl");
    }

    /**
     * 取消任务
     *
     * @return stopTaskUrl()
     */
    public static String stopTaskUrl() {
        return urlConstants.get().get("stopTask");
    }

    /**
     * 断开连接
     *
     * @return disconnect()
     */
    public static String disconnect() {
        return urlConstants.get().get("disconnect");
    }

    /**
     * 获取agent可执行地址
     *
     * @return getRemoteProcedure
     */
    public static String getRemoteProcedure() {
        return urlConstants.get().get("remoteProcedureList");
    }

    /**
     * 获取业务流执行任务的所需参数和资源
     *
     * @return pullParamUrl
     */
    public static String pullParamUrl() {
        return urlConstants.get().get("pullParam");
    }

    /**
     * 创建任务请求地址
     *
     * @return createTaskUrl
     */
    public static String createTaskUrl() {
        return urlConstants.get().get("createTask");
    }

    public static String addQueueData() {
        // The queue keys all come from the common map, so each gets the same root prefix as the
        // file URLs.
        return urlConstants.get().get("addQueueData");
    }

    public static String batchAddQueueData() {
        return urlConstants.get().get("batchAddQueueData");
    }

    public static String consumeQueueData() {
        return urlConstants.get().get("consumeQueueData");
    }

    public static String queryQueueData() {
        return urlConstants.get().get("queryQueueData");
    }

    public static String setQueueData() {
        return urlConstants.get().get("setQueueData");
    }

    public static String callAppServiceUrl() {
        // "/appProxy/callAppService" is prefixed, for example to
        // "/adc-rpa/web/rest/appProxy/callAppService" when the user is logged in.
        return urlConstants.get().get("callAppService");
    }

    public static String callAppServiceUrlV2() {
        // The key must stay spelled calAppServiceV2 to match the entry in AbstractUrlManager's
        // common map.
        return urlConstants.get().get("calAppServiceV2");
    }

    public static String app2FileUploadUrl() {
        // This key exists only in the ADC map, so its path comes back unprefixed as
        // "/adc-file/web/rest/v1/file/upload".
        return urlConstants.get().get("uploadApp2File");
    }

    public static String app2FileDownloadUrl() {
        return urlConstants.get().get("downloadApp2File");
    }

    public static String createFileTokenUrl() {
        return urlConstants.get().get("createFileToken");
    }

    public static String queryTokenFiles() {
        return urlConstants.get().get("queryTokenFiles");
    }

    public static String pushOutputUploadResultUrl() {
        // No built-in entry exists for this key; it depends on the concrete manager.
        return urlConstants.get().get("pushOutputUploadResult");
    }

    public static String getGlobalSettingUrl() {
        return urlConstants.get().get("getGlobalSetting");
    }

    public static String updateGlobalSettingUrl() {
        return urlConstants.get().get("updateGlobalSetting");
    }

    public static String deleteFileStorage() {
        // The method name and the key differ: it looks up deleteFile, which maps to
        // "/fileStorage/deleteFile".
        return urlConstants.get().get("deleteFile");
    }

    public static String queryFileStorage() {
        return urlConstants.get().get("queryFile");
    }

    public static String queryFileList() {
        return urlConstants.get().get("queryFileList");
    }

    public static String uploadAppModelFile() {
        // The ADC path starts with /app/, so it comes back unchanged even if a custom map
        // redefines it with the same path.
        return urlConstants.get().get("uploadAppModelFile");
    }

    public static String downloadAppModelFile() {
        return urlConstants.get().get("downloadAppModelFile");
    }

    public static String isAppFileExist() {
        // "/file/app/exist" starts with /file/, not /app/, so it does receive the root prefix.
        return urlConstants.get().get("isAppFileExist");
    }

    public static String createInteractionTask() {
        return urlConstants.get().get("createInteractionTask");
    }

    public static String queryInteractionTask() {
        return urlConstants.get().get("queryInteractionTask");
    }

    /**
     * 注册地址
     *
     * @return register url
     */
    public static String registerUrl() {
        // register, accessToken and logout come from the ADC map without a prefix unless the
        // custom map redefines them.
        return urlConstants.get().get("register");
    }

    /**
     * 获取access token
     *
     * @return access token
     */
    public static String accessTokenUrl() {
        return urlConstants.get().get("accessToken");
    }

    /**
     * 登出
     *
     * @return logout url
     */
    public static String logoutUrl() {
        return urlConstants.get().get("logout");
    }
}
