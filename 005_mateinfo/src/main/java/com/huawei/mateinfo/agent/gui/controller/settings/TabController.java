/*
 * Lets settings page controllers be re-initialized when their page is revisited.
 */
package com.huawei.mateinfo.agent.gui.controller.settings;

public interface TabController {

    void initialize();

}
