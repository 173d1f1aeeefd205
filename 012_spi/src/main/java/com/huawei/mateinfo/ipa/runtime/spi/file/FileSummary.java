package com.huawei.mateinfo.ipa.runtime.spi.file;

/**
 * 文件摘要, passed through the {@link FileService} calls.
 */
public class FileSummary {
}
