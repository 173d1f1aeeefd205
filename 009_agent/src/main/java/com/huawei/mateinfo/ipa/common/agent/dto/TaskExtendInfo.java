package com.huawei.mateinfo.ipa.common.agent.dto;

import com.huawei.mateinfo.ipa.common.agent.param.TaskSaveParam;

import java.util.List;
import java.util.Map;

/**
 * 任务扩展字段
*/
public class TaskExtendInfo {
    /**
     * 流程文件id
     */
    private String attachmentId;

    /**
     * 版本
     */
    private String version;

    /**
     * 许可证附件id
     */
    private String licenseAttachmentId;

    /**
     * 许可证id
     */
    private Long licenseId;


    /**
     * 许可证名
     */
    private String licenseName;

    /**
     * 多流程id
     */
    private String procedureAttachmentId;

    /**
     * 重试次数
     */
    private String retryTimes;

    /**
     * 启用录屏
     */
    private Integer screenRecord;

    /**
     * 实时上报
     */
    private Integer realTimeLog;

    /**
     * 执行节点
     */
    private Map<String, Integer> executionNodes;

    /**
     * 白名单信息
     */
    private Map<String, Object> allowListInfo;
    /**
     * 证书列表
     */
    private List<Certificate> certificateList;
    /**
     * 参数列表
     */
    private List<TaskSaveParam> params;
    /**
     * 插件列表
     */
    private List<Plugin> plugins;

    /**
     * 任务的启动参数列表 getter
     *
     * @return 启动参数列表
     */
    public List<TaskSaveParam> getParams() {
        return params;
    }

    /**
     * 任务的启动参数列表 setter
     *
     * @param params 启动参数列表
     */
    public void setParams(List<TaskSaveParam> params) {
        // Stored by reference; a null list is kept as null, not turned into an empty list.
        this.params = params;
    }

    /**
     * 流程附件id getter
     *
     * @return 流程附件id
     */
    public String getAttachmentId() {
        return attachmentId;
    }

    /**
     * 流程附件id setter
     *
     * @param attachmentId 流程附件id
     */
    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * 版本号 getter
     *
     * @return 版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 版本号 setter
     *
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 许可证附件id getter
     *
     * @return 许可证附件id
     */
    public String getLicenseAttachmentId() {
        return licenseAttachmentId;
    }

    /**
     * 许可证附件id setter
     *
     * @param licenseAttachmentId 许可证附件id
     */
    public void setLicenseAttachmentId(String licenseAttachmentId) {
        this.licenseAttachmentId = licenseAttachmentId;
    }

    /**
     * 许可证id getter
     *
     * @return 许可证id
     */
    public Long getLicenseId() {
        return licenseId;
    }

    /**
     * 许可证id setter
     *
     * @param licenseId 许可证id
     */
    public void setLicenseId(Long licenseId) {
        // Long here, whereas License.licenseId is a String; converting between the two needs
        // explicit parsing.
        this.licenseId = licenseId;
    }

    /**
     * 许可证名 getter
     *
     * @return 许可证名
     */
    public String getLicenseName() {
        return licenseName;
    }

    /**
     * 许可证名 setter
     *
     * @param licenseName 许可证名
     */
    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    /**
     * 多流程id getter
     *
     * @return 多流程id
     */
    public String getProcedureAttachmentId() {
        return procedureAttachmentId;
    }

    /**
     * 多流程id setter
     *
     * @param procedureAttachmentId 多流程id
     */
    public void setProcedureAttachmentId(String procedureAttachmentId) {
        this.procedureAttachmentId = procedureAttachmentId;
    }

    /**
     * 重试次数 getter
     *
     * @return 重试次数
     */
    public String getRetryTimes() {
        // Retry count is held as a String, so callers must parse it and handle non-numeric or null
        // text themselves.
        return retryTimes;
    }

    /**
     * 重试次数setter
     *
     * @param retryTimes 重试次数
     */
    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * 执行节点getter
     *
     * @return 节点信息
     */
    public Map<String, Integer> getExecutionNodes() {
        // Maps node keys to Integer values; the map reference is stored as given, so later changes
        // by the caller show through this object.
        return executionNodes;
    }

    /**
     * 执行节点setter
     *
     * @param executionNodes 节点信息
     */
    public void setExecutionNodes(Map<String, Integer> executionNodes) {
        this.executionNodes = executionNodes;
    }

    /**
     * 白名单getter
     *
     * @return 白名单
     */
    public Map<String, Object> getAllowListInfo() {
        // Values are untyped Objects, so readers must check types before casting.
        return allowListInfo;
    }

    /**
     * 白名单setter
     *
     * @param allowListInfo 白名单
     */
    public void setAllowListInfo(Map<String, Object> allowListInfo) {
        this.allowListInfo = allowListInfo;
    }

    /**
     * 插件列表getter
     *
     * @return 插件列表
     */
    public List<Plugin> getPlugins() {
        return plugins;
    }

    /**
     * 插件列表setter
     *
     * @param plugins 插件列表
     */
    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    /**
     * 启用屏幕录制setter
     *
     * @param screenRecord 启用屏幕录制标识
     */
    public void setScreenRecord(Integer screenRecord) {
        // Integer flag rather than boolean; null means unset, and no allowed values are checked
        // here.
        this.screenRecord = screenRecord;
    }

    /**
     * 启用屏幕录制getter
     *
     * @return 启用屏幕录制标识
     */
    public Integer getScreenRecord() {
        return this.screenRecord;
    }

    /**
     * 启用实时上报setter
     *
     * @param realTimeLog 启用实时上报标识
     */
    public void setRealTimeLog(Integer realTimeLog) {
        // Same Integer flag rule as screenRecord; null is stored as given.
        this.realTimeLog = realTimeLog;
    }

    /**
     * 启用实时上报getter
     *
     * @return 启用实时上报标识
     */
    public Integer getRealTimeLog() {
        return this.realTimeLog;
    }

    /**
     * 证书列表getter方法
     *
     * @return 证书列表
     */
    public List<Certificate> getCertificateList() {
        return certificateList;
    }

    /**
     * 证书列表setter方法
     *
     * @param certificateList 证书列表
     */
    public void setCertificateList(List<Certificate> certificateList) {
        // The list reference is stored without copying, so later changes by the caller also change
        // this object's list.
        this.certificateList = certificateList;
    }
}
