/*
 * Checks revocation by file or attachment id; reports the list's effective time and file id.
 */
package com.huawei.mateinfo.ipa.runtime.spi.crl;

import java.io.File;

public interface CrlService {
    boolean isRevoked(File file); // 判断文件套是否主动报废
    boolean isRevoked(String attachmentId); // 判断文件套是否主动报废
    long getCrlTime(); // 获取生效时间,单位毫秒
    String getCrlFileId();
}
