package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * 群集授权内容
*/
public class License {
    /**
     * 过期时间
     */
    private Long expireTime;
    /**
     * 被许可人
     */
    private String description;
    /**
     * 许可证颁发者
     */
    private String creator;
    /**
     * 唯一标识符序列号
     */
    private String esn;
    /**
     * licenseId
     */
    private String licenseId;
    /**
     * attendedExecutorCount
     */
    private Integer attendedExecutorCount;
    /**
     * unattendedExecutorCount
     */
    private Integer unattendedExecutorCount;
    /**
     * studioCount
     */
    private Integer studioCount;
    /**
     * licType
     */
    private String licType;

    /**
     * 过期时间getter
     * @return Long 过期时间
     */
    public Long getExpireTime() {
        // Boxed Long; null when unset rather than zero, so callers must check before unboxing.
        return expireTime;
    }

    /**
     * 过期时间setter
     * @param expireTime 过期时间
     */
    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 被许可人getter
     * @return 被许可人
     */
    public String getDescription() {
        return description;
    }

    /**
     * 被许可人setter
     * @param description 被许可人
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 许可证颁发者getter
     * @return 许可证颁发者
     */
    public String getCreator() {
        return creator;
    }

    /**
     * 许可证颁发者setter
     * @param creator 许可证颁发者
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * 唯一标识符序列号getter
     * @return 唯一标识符序列号
     */
    public String getEsn() {
        return esn;
    }

    /**
     * 唯一标识符序列号setter
     * @param esn 唯一标识符序列号
     */
    public void setEsn(String esn) {
        this.esn = esn;
    }

    /**
     * licenseId getter
     * @return licenseId
     */
    public String getLicenseId() {
        return licenseId;
    }

    /**
     * licenseId setter
     * @param licenseId licenseId
     */
    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    /**
     * 有人值守agent数量getter
     * @return 有人值守agent数量
     */
    public Integer getAttendedExecutorCount() {
        // Boxed Integer count; null means unset and unboxing it throws NullPointerException.
        return attendedExecutorCount;
    }

    /**
     * 有人值守agent数量setter
     * @param attendedExecutorCount 有人值守agent数量
     */
    public void setAttendedExecutorCount(Integer attendedExecutorCount) {
        this.attendedExecutorCount = attendedExecutorCount;
    }

    /**
     * 无人值守agent数量getter
     * @return 无人值守agent数量
     */
    public Integer getUnattendedExecutorCount() {
        // Same null rule as attendedExecutorCount; no non-negative check is done here.
        return unattendedExecutorCount;
    }

    /**
     * 无人值守agent数量setter
     * @param unattendedExecutorCount 无人值守agent数量
     */
    public void setUnattendedExecutorCount(Integer unattendedExecutorCount) {
        this.unattendedExecutorCount = unattendedExecutorCount;
    }

    /**
     * studioCount getter
     * @return studioCount
     */
    public Integer getStudioCount() {
        // Boxed Integer; null stays distinct from zero studios.
        return studioCount;
    }

    /**
     * studioCount setter
     * @param studioCount studioCount
     */
    public void setStudioCount(Integer studioCount) {
        this.studioCount = studioCount;
    }

    /**
     * licType getter
     * @return licType
     */
    public String getLicType() {
        // Kept as free text; no allowed values are enforced here.
        return licType;
    }

    /**
     * licType setter
     * @param licType licType
     */
    public void setLicType(String licType) {
        this.licType = licType;
    }
}
