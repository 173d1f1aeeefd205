package com.huawei.mateinfo.ipa.common.agent.dto;

/**
*心跳接口相应数据格式
*/
public class HeartbeatResponse {

    /**
    agent_id
     */
    private String agent;
    /**
    发送时间
     */
    private String time;
    /**
    名称
     */
    private String name;
    /**
    租户id
     */
    private String tenantId;
    /**
    租户名
     */
    private String tenantName;
    /**
    关机标志
     */
    private boolean shutdownSign;
    /**
    crl证书时间
     */
    private String crlTime;
    /**
     许可证类型
     */
    private Integer licenseType;
    /**
     是否为许可证用户
     */
    private boolean isLicensed;
    /**
     许可证附件id
     */
    private String licenseAttachmentId;
    /**
     许可证过期时间
     */
    private Long licenseExpireTime;
    /**
     * 当前client注册的流程case并发数
     */
    private Integer concurrentNum;
    /**
     * 最大cpu使用率
     */
    private Integer maxCpuUsage;
    /**
     * 最大内存使用量
     */
    private Integer maxMemoryUsage;

    /**
     无参构造
     */
    public HeartbeatResponse() {
    }

    /**
    有参构造
     @param agent agent ID
     @param time 时间
     @param name 名称
     @param tenantName 租户名
     @param tenantId 租户ID
     @param crlTime CRL时间
     */
    public HeartbeatResponse(String agent, Long time, String name, String tenantName, String tenantId, Long crlTime) {
        // time and crlTime are converted with String.valueOf, so a null Long becomes the
        // four-character string "null" rather than a null field, e.g. crlTime null gives "null".
        this.agent = agent;
        this.time = String.valueOf(time);
        this.name = name;
        this.tenantName = tenantName;
        this.tenantId = tenantId;
        // Stored as text, so callers comparing CRL times must parse it back; a value of
        // 1700000000000L becomes "1700000000000".
        this.crlTime = String.valueOf(crlTime);
    }

    /**
     * getter
     * @return agent ID
     */
    public String getAgent() {
        return agent;
    }

    /**
     * setter
     * @param agent agent ID
     */
    public void setAgent(String agent) {
        this.agent = agent;
    }

    /**
     * getter
     * @return 发送时间
     */
    public String getTime() {
        return time;
    }

    /**
     * setter
     * @param time 发送时间
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * getter
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * setter
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * getter
     * @return 租户id
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * setter
     * @param tenantId 租户id
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * getter
     * @return 许可证附件ID
     */
    public String getLicenseAttachmentId() {
        return licenseAttachmentId;
    }

    /**
     * setter
     * @param licenseAttachmentId 许可证附件ID
     */
    public void setLicenseAttachmentId(String licenseAttachmentId) {
        this.licenseAttachmentId = licenseAttachmentId;
    }

    /**
     * getter
     * @return 租户名
     */
    public String getTenantName() {
        return tenantName;
    }

    /**
     * setter
     * @param tenantName 租户名
     */
    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    /**
     * getter
     * @return 关机标识
     */
    public boolean getShutdownSign() {
        // Primitive boolean, so a response built without setting it always carries false rather
        // than null.
        return shutdownSign;
    }

    /**
     * setter
     * @param shutdownSign 关机标识
     */
    public void setShutdownSign(boolean shutdownSign) {
        this.shutdownSign = shutdownSign;
    }

    /**
     * getter
     * @return CRL时间
     */
    public String getCrlTime() {
        return crlTime;
    }

    /**
     * setter
     * @param crlTime CRL时间
     */
    public void setCrlTime(String crlTime) {
        this.crlTime = crlTime;
    }

    /**
     * getter
     * @return 许可证类型
     */
    public Integer getLicenseType() {
        return licenseType;
    }

    /**
     * setter
     * @param licenseType 许可证类型
     */
    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * getter
     * @return 是否为许可证用户
     */
    public boolean isLicensed() {
        // The getter is isLicensed, so bean-based serialisers may expose this property as
        // "licensed" rather than "isLicensed".
        return isLicensed;
    }

    /**
     * setter
     * @param licensed 是否为许可证用户
     */
    public void setLicensed(boolean licensed) {
        // The field keeps the "is" prefix while the setter drops it; renaming either side can
        // break property mapping.
        isLicensed = licensed;
    }

    /**
     * getter
     * @return 当前agent注册的流程case并发数量
     */
    public Integer getConcurrentNum() {
        // Boxed Integer, so unlike shutdownSign it stays null when unset.
        return concurrentNum;
    }

    /**
     * setter
     * @param concurrentNum 当前agent注册的流程case并发数量
     */
    public void setConcurrentNum(Integer concurrentNum) {
        this.concurrentNum = concurrentNum;
    }

    /**
     * getter
     * @return 许可证过期时间
     */
    public Long getLicenseExpireTime() {
        return licenseExpireTime;
    }

    /**
     * setter
     * @param licenseExpireTime 许可证过期时间
     */
    public void setLicenseExpireTime(Long licenseExpireTime) {
        this.licenseExpireTime = licenseExpireTime;
    }

    /**
     * setter
     * @param maxCpuUsage 最大cpu使用率
     */
    public void setMaxCpuUsage(Integer maxCpuUsage) {
        // Boxed Integer with no range check; no bounds on the rate are enforced here.
        this.maxCpuUsage = maxCpuUsage;
    }

    /**
     * getter
     * @return 最大cpu使用率
     */
    public Integer getMaxCpuUsage() {
        return maxCpuUsage;
    }

    /**
     * setter
     * @param maxMemoryUsage 最大内存使用量
     */
    public void setMaxMemoryUsage(Integer maxMemoryUsage) {
        this.maxMemoryUsage = maxMemoryUsage;
    }

    /**
     * getter
     * @return 最大内存使用量
     */
    public Integer getMaxMemoryUsage() {
        return maxMemoryUsage;
    }
}
