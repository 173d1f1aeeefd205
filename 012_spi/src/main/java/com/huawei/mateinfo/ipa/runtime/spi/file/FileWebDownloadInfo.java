package com.huawei.mateinfo.ipa.runtime.spi.file;

/**
 * 文件web下载信息, returned by {@link FileService#getFileWebDownloadInfo(String, String)}.
 */
public class FileWebDownloadInfo {
}
