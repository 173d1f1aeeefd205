package com.huawei.mateinfo.ipa.runtime.spi.license;

/**
 * 许可校验
 */
public interface LicenseCheckService {
    /**
     * 许可校验
     *
     * @param forceCheck         是否强制检测
     * @param licenseType        许可类型
     * @param licenseAttachmentId 许可附件id
     * @return LicenseResult 许可检测结果
     */
    LicenseResult checkLicense(boolean forceCheck, Integer licenseType, String licenseAttachmentId);

    /**
     * 获取全局许可过期时间
     *
     * @param licenseType        许可类型
     * @param licenseAttachmentId 许可附件id
     * @return 许可过期时间
     */
    Long getGlobalExpireTime(Integer licenseType, String licenseAttachmentId);
}
