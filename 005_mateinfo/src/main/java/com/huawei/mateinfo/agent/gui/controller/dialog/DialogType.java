/*
 * Lists the four dialog kinds, and each constant pairs a resource key for the default dialog title
 * with the resource path of its icon image; CommonDialogController reads both when it fills a
 * dialog.
 */
package com.huawei.mateinfo.agent.gui.controller.dialog;

public enum DialogType {

    INFO("common.message.info", "/img/dialog/icon_info.png"),

    ERROR("common.message.error", "/img/dialog/icon_error.png"),

    SUCCESS("common.message.success", "/img/dialog/icon_success.png"),

    WARNING("common.message.warning", "/img/dialog/icon_warning.png");

    private String titleKey;

    private String icon;

    DialogType(String titleKey, String icon) {
        this.titleKey = titleKey;
        this.icon = icon;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getIcon() {
        return icon;
    }
}
