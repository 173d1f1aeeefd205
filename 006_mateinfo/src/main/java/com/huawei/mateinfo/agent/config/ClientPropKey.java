/*
 * Names the property keys for agent client settings: last file-chooser path, previous exit status,
 * first-boot flag and license apply address, on top of the inherited keys.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.ipa.common.agent.AgentPropKey;

public interface ClientPropKey extends AgentPropKey {
    /** 上次选择文件的路径 */
    String LAST_FILE_CHOOSE_PATH = "rpa.last.file.choose.path";

    /** agent客户端上次退出的状态 */
    String EXIT_STATUS = "rpa.agent.exit.status";

    /** 安装完成后首次启动 */
    String FIRST_TIME_BOOT = "rpa.agent.first.time.boot";

    /** license申请地址 */
    String LICENCE_APPLY_ADDRESS = "rpa.license.apply.address";
}
