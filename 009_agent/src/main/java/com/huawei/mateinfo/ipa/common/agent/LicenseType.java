/*
 * Enumerates the license kinds, each with a numeric type, an English display name, a short value
 * token and an i18n message key.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum LicenseType {
    /**
     * 未授权
     */
    UNLICENSED(0, "Unlicensed", "unlicensed", "license.type.unlicensed"),
    /**
     * 独享授权
     */
    INDEPENDENT_LICENSE(1, "Independent License", "single", "license.type.independentLicense"),
    /**
     * 全局授权
     */
    GLOBAL_LICENSE(2, "Global License", "floating", "license.type.globalLicense");
    private int type;

    private String name;
    /**
     * A short token distinct from the display name, for example "single" for INDEPENDENT_LICENSE
     * and "floating" for GLOBAL_LICENSE. This enum has no lookup by it.
     */
    private String value;
    private String i18nKey;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    LicenseType(int type, String name, String value, String i18nKey) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.i18nKey = i18nKey;
    }
}
