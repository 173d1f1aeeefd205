package com.huawei.us.certverification.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 读取证书, 密钥等文件内容的工具
 */
public class FileBytesUtil {

    private FileBytesUtil() {
    }

    /**
     * 读取文件全部字节
     *
     * @param path 文件路径
     * @return 文件内容
     * @throws IOException 路径为空, 文件不存在或读取失败
     */
    public static byte[] readAllBytes(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("file path is empty");
        }
        // The canonical form resolves ".." and symbolic links before the file check, and can
        // itself throw IOException.
        File file = new File(path).getCanonicalFile();
        if (!file.isFile()) {
            // Only the file name goes into the message, not the full path.
            throw new IOException("file not found: " + file.getName());
        }
        return Files.readAllBytes(file.toPath());
    }
}
