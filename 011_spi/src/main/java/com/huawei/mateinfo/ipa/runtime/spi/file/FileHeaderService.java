package com.huawei.mateinfo.ipa.runtime.spi.file;

import java.util.Map;

/**
 * 返回文件对应headers配置信息
 */
public interface FileHeaderService {
    /**
     * 返回文件对应的header信息
     *
     * @return 返回文件对应的headers配置信息
     */
    Map<String, String> getFileHeader();
}
