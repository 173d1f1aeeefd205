package com.huawei.mateinfo.ipa.runtime.spi.license;

/**
 * 许可返回
 */
public class LicenseResult {
    /**
     * Defaults to false until set by a constructor or setLicensed.
     */
    private boolean isLicensed;

    private Integer licenseType;

    private String licenseAttachmentId;

    private Long licenseExpireTime;

    public LicenseResult(Integer licenseType, boolean isLicensed) {
        this.licenseType = licenseType;
        this.isLicensed = isLicensed;
    }

    /**
     * Builds a result with the attachment id set and the expire time left null.
     */
    public LicenseResult(Integer licenseType, boolean isLicensed, String licenseAttachmentId) {
        this(licenseType, isLicensed);
        this.licenseAttachmentId = licenseAttachmentId;
    }

    /**
     * The expire time is a nullable Long; callers must check for null before unboxing it.
     */
    public LicenseResult(Integer licenseType, boolean isLicensed, Long licenseExpireTime) {
        this(licenseType, isLicensed);
        this.licenseExpireTime = licenseExpireTime;
    }

    /**
     * Delegates to the expire-time constructor and then sets the attachment id, so all four fields
     * are filled; the two-argument constructor leaves the attachment id and expire time null.
     */
    public LicenseResult(Integer licenseType, boolean isLicensed, String licenseAttachmentId, Long licenseExpireTime) {
        this(licenseType, isLicensed, licenseExpireTime);
        this.licenseAttachmentId = licenseAttachmentId;
    }

    public boolean isLicensed() {
        return isLicensed;
    }

    public void setLicensed(boolean licensed) {
        isLicensed = licensed;
    }

    public String getLicenseAttachmentId() {
        return licenseAttachmentId;
    }

    public void setLicenseAttachmentId(String licenseAttachmentId) {
        this.licenseAttachmentId = licenseAttachmentId;
    }

    public Long getLicenseExpireTime() {
        return licenseExpireTime;
    }

    public void setLicenseExpireTime(Long licenseExpireTime) {
        this.licenseExpireTime = licenseExpireTime;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }
}
