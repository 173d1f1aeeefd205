package com.huawei.mateinfo.sdk.security.file;

import com.huawei.mateinfo.sdk.security.file.util.ZipUtils;

import java.io.InputStream;

/**
 * 安全压缩/解压缩：安全压缩工具类，提供安全使用ZIP/UnZIP的方法。
 */
public enum CubeZipUtils {

    /**
     * 实例。
     */
    INSTANCE;

    /**
     * 将源目录下所有文件压缩至目的路径
     * @param srcPath - 源目录
     * @param destPath - 目的路径
     */
    public void zip(String srcPath, String destPath) {
        // Every method delegates directly to ZipUtils. This enum only provides a singleton entry
        // point with the same arguments.
        ZipUtils.zip(srcPath, destPath);
    }

    /**
     * 将源目录下指定后缀文件压缩至目的路径
     * @param srcPath - 源目录
     * @param destPath - 目的路径
     * @param suffix - 后缀名
     */
    public void zip(String srcPath, String destPath, String suffix) {
        ZipUtils.zip(srcPath, destPath, suffix);
    }

    /**
     * 将源目录下所有文件压缩至目的路径
     * @param srcPath - 源目录
     * @param destPath - 目的路径
     * @param withDirInfo - 是否保留路径
     */
    public void zip(String srcPath, String destPath, boolean withDirInfo) {
        ZipUtils.zip(srcPath, destPath, withDirInfo);
    }

    /**
     * 将源目录下文件压缩至目的路径。
     * @param srcPath - 源目录
     * @param destPath - 目的路径
     * @param suffix - 后缀名
     * @param withDirInfo - 是否保留路径
     */
    public void zip(String srcPath, String destPath, String suffix, boolean withDirInfo) {
        ZipUtils.zip(srcPath, destPath, suffix, withDirInfo);
    }

    /**
     * 将源目录下文件压缩至目的路径。
     * @param srcPath - 源目录
     * @param destPath - 目的路径
     * @param suffix - 后缀名
     * @param password - 加密压缩文件密码
     * @param withDirInfo - 是否保留路径
     */
    public void zip(String srcPath, String destPath, String suffix, String password, boolean withDirInfo) {
        // A password is passed through so an encrypted archive can be produced. The suffix and
        // withDirInfo values reach ZipUtils unchanged.
        ZipUtils.zip(srcPath, destPath, suffix, password, withDirInfo);
    }

    /**
     * 将压缩文件输入流解压缩至目的路径。
     * @param in - 压缩文件的输入流
     * @param destPath - 目的路径
     */
    public void unzip(InputStream in, String destPath) {
        // The stream comes from the caller, and this method itself does not close it.
        ZipUtils.unzip(in, destPath);
    }

    /**
     * 将源目录下的压缩文件解压缩至目的路径
     * @param srcPath - 压缩文件路径
     * @param destPath - 目的路径
     */
    public void unzip(String srcPath, String destPath) {
        ZipUtils.unzip(srcPath, destPath);
    }

    /**
     * 将源目录下的加密压缩文件解压缩至目的路径
     * @param srcPath - 压缩文件路径
     * @param destPath - 目的路径
     * @param password - 加密压缩文件密码
     */
    public void unzip(String srcPath, String destPath, String password) {
        // The password must match the one the archive was created with. It is passed to ZipUtils
        // as given.
        ZipUtils.unzip(srcPath, destPath, password);
    }

}
