/*
 * Compares files and directory trees for equality, applies permissions to a whole directory tree,
 * and hands permission reads and writes, disk-space checks and attachment-type checks to
 * FilePermissionTool and FileSystemUtils; it also creates FTP and SFTP clients. fileEquals and
 * directoryEquals call each other recursively. Directories match when they list the same names and
 * each same-named pair matches. Regular files match by length and then byte content through
 * fileContentEquals and checkBuffer. The single enum instance holds no mutable state, only fixed
 * permission strings and a buffer size.
 */
package com.huawei.mateinfo.sdk.security.file;

import com.huawei.mateinfo.sdk.security.file.util.FilePermission;
import com.huawei.mateinfo.sdk.security.file.util.FilePermissionTool;
import com.huawei.mateinfo.sdk.security.file.util.FileSystemUtils;
import com.huawei.us.common.file.ftp.UsChannelSftp;
import com.huawei.us.common.file.ftp.UsFtpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * file系统统一构筑. <br>
 */
public enum CubeFileSystemUtils {

    /**
     * 单例实例.
     */
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(CubeFileSystemUtils.class);

    /**
     * 附件文件权限，rw-------.
     */
    public final String ATTACHMENT_FILE_PERMISSION = "600";

    /**
     * 附件文件权限，rw-r-----.
     */
    public final String ATTACHMENT_FILE_PERMISSION_DR = "640";

    /**
     * 附件文件夹权限，rwx------.
     */
    public final String ATTACHMENT_DIR_PERMISSION = "700";

    /**
     * 附件文件夹权限，rwxr-x---.
     */
    public final String ATTACHMENT_DIR_PERMISSION_DR = "750";

    /**
     * Octal permission strings for temporary files and directories; they use the same owner-only
     * values as the attachment constants, 600 for files and 700 for directories.
     */
    public final String TEMP_FILE_PERMISSION = "600";

    public final String TEMP_DIR_PERMISSION = "700";

    /**
     * Size of each comparison buffer and the most bytes asked for in each read in checkBuffer.
     */
    private final int BUFFER_SIZE = 4096;

    /**
     * fileEquals
     *
     * @param file1 File file1
     * @param file2 File file2
     * @return boolean
     */
    public boolean fileEquals(File file1, File file2) {
        // A mismatch in existence means the two are unequal, and two missing paths count as equal,
        // so fileEquals(missing, missing) returns true.
        boolean file1Exists = file1.exists();
        if (file1Exists != file2.exists()) {
            return false;
        }
        if (!file1Exists) {
            return true;
        }
        boolean result = false;
        try {
            // Equal canonical paths mean the same file, for example one reached through "a/../b"
            // and the other through "b", so the contents are not read.
            if (file1.getCanonicalFile().equals(file2.getCanonicalFile())) {
                return true;
            }
            // A file paired with a directory, or with anything else, keeps result false.
            if (file1.isFile() && file2.isFile()) {
                result = fileContentEquals(file1, file2);
            } else if (file1.isDirectory() && file2.isDirectory()) {
                result = directoryEquals(file1, file2);
            }
        } catch (IOException e) {
            // An IOException, thrown here only while resolving canonical paths, is logged and
            // reported as unequal rather than passed on.
            LOGGER.error("Compare file failed.", e);
            return false;
        }
        return result;
    }

    /**
     * directoryEquals
     *
     * @param dir1 File dir1
     * @param dir2 File dir2
     * @return boolean
     */
    public boolean directoryEquals(File dir1, File dir2) {
        // listFiles gives null when the path is not a directory or cannot be listed, so two
        // unlistable paths count as equal.
        File[] fileList1 = dir1.listFiles();
        File[] fileList2 = dir2.listFiles();
        if (null == fileList1 && null == fileList2) {
            return true;
        } else if (null == fileList1 || null == fileList2) {
            return false;
        } else if (fileList1.length != fileList2.length) {
            return false;
        } else {
            int len = fileList1.length;
            if (0 == len) {
                return true;
            }
            // Names within one directory are unique, so with equal counts, finding every name from
            // dir2 in this map means both hold the same set of names. For example, {a,b} against
            // {a,c} fails at c.
            Map<String, File> fileMap = new HashMap<>(len);
            for (File file : fileList1) {
                fileMap.put(file.getName(), file);
            }
            for (int i = 0; i < len; i++) {
                File file = fileList2[i];
                String fileName = file.getName();
                if (!fileMap.containsKey(fileName)) {
                    return false;
                }
                // Recurses through fileEquals, so nested subdirectories are compared all the way
                // down.
                if (!fileEquals(fileMap.get(fileName), file)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean fileContentEquals(File file1, File file2) {
        // Comparing lengths first skips reading the content when the sizes already differ.
        if (file1.length() != file2.length()) {
            return false;
        }
        byte[] buffer1 = new byte[BUFFER_SIZE];
        byte[] buffer2 = new byte[BUFFER_SIZE];
        try (FileInputStream fis1 = CubeFileUtils.INSTANCE.getFileInputStream(file1);
            FileInputStream fis2 = CubeFileUtils.INSTANCE.getFileInputStream(file2);
            InputStream in1 = new BufferedInputStream(fis1);
            InputStream in2 = new BufferedInputStream(fis2)) {
            // checkBuffer returns true when it finds a difference, so its result is negated here.
            // A failure while opening or reading either file is logged and counts as unequal.
            return !checkBuffer(buffer1, buffer2, in1, in2);
        } catch (IOException e) {
            LOGGER.error("Compare file content failed.", e);
            return false;
        }
    }

    private boolean checkBuffer(byte[] buffer1, byte[] buffer2, InputStream in1, InputStream in2)
        throws IOException {
        int len1;
        // Reads one chunk from each stream in turn. Any difference in chunk length, or in any byte
        // within the chunk, ends the loop as a mismatch.
        while ((len1 = in1.read(buffer1, 0, BUFFER_SIZE)) != -1) {
            int len2 = in2.read(buffer2, 0, BUFFER_SIZE);
            if (len1 != len2) {
                return true;
            }
            for (int i = 0; i < len1; i++) {
                if (buffer1[i] != buffer2[i]) {
                    return true;
                }
            }
        }
        // When in1 is exhausted, in2 must be exhausted as well. One extra byte left in in2 means
        // the second file is longer, so true is returned.
        return in2.read() != -1;
    }

    /**
     * getFilePermisson
     *
     * @param filePath String filePath
     * @return Set<FilePermission></>
     */
    public Set<FilePermission> getFilePermisson(String filePath) {
        // This and the other permission methods below pass their arguments straight to
        // FilePermissionTool. The string and number formats are whatever that tool accepts.
        return FilePermissionTool.getFilePermisson(filePath);
    }

    /**
     * getFilePermissionStr
     *
     * @param file File file
     * @return String
     */
    public String getFilePermissionStr(File file) {
        return FilePermissionTool.getFilePermissionStr(file);
    }

    /**
     * getFilePermissionStr
     *
     * @param filePath String filePath
     * @return String
     */
    public String getFilePermissionStr(String filePath) {
        return FilePermissionTool.getFilePermissionStr(filePath);
    }

    /**
     * getFilePermissionNum
     *
     * @param file File
     * @return String
     */
    public String getFilePermissionNum(File file) {
        return FilePermissionTool.getFilePermissionNum(file);
    }

    /**
     * getFilePermissionNum
     *
     * @param filePath String
     * @return String
     */
    public String getFilePermissionNum(String filePath) {
        return FilePermissionTool.getFilePermissionNum(filePath);
    }

    /**
     * setFilePermissonByStr
     *
     * @param file File
     * @param permissionStr String
     */
    public void setFilePermissonByStr(File file, String permissionStr) {
        FilePermissionTool.setFilePermissonByStr(file, permissionStr);
    }

    /**
     * setFilePermissonByStr
     *
     * @param filePath String
     * @param permissonStr String
     */
    public void setFilePermissonByStr(String filePath, String permissonStr) {
        FilePermissionTool.setFilePermissonByStr(filePath, permissonStr);
    }

    /**
     * setFileIncludePermissionByNum
     *
     * @param file File
     * @param permissionNum String
     */
    public void setFileIncludePermissionByNum(File file, String permissionNum) {
        // A null or missing path is silently ignored, and no exception is raised.
        if (file == null || !file.exists()) {
            return;
        }

        // 设置当前文件（夹）的权限
        setFilePermissonByNum(file, permissionNum);

        // 如果文件夹不为空，遍历当前文件（夹）下的文件（夹），递归设置权限
        if (file.isDirectory()) {
            // A null listing, from an I/O error or an unreadable directory, stops the descent
            // without error.
            if (file.listFiles() == null || file.listFiles().length == 0) {
                return;
            }
            for (File inFile : file.listFiles()) {
                // Depth-first recursion: each entry, including nested directories, gets the same
                // numeric permission.
                setFileIncludePermissionByNum(inFile, permissionNum);
            }
        }
    }

    /**
     * setFilePermissonByNum
     *
     * @param filePath String
     * @param permissonNum String
     */
    public void setFilePermissonByNum(String filePath, String permissonNum) {
        FilePermissionTool.setFilePermissonByNum(filePath, permissonNum);
    }

    /**
     * setFilePermissonByNum
     *
     * @param file File
     * @param permissonNum String
     */
    public void setFilePermissonByNum(File file, String permissonNum) {
        FilePermissionTool.setFilePermissonByNum(file, permissonNum);
    }

    /**
     * Function: calculate the available space of the temp dir 计算临时目录可用磁盘空间.
     *
     * @return long 磁盘可用空间
     */
    public static long getTempDirAvailableSpace() {
        // Static, unlike the other members, so it can be called without going through INSTANCE.
        return FileSystemUtils.getTempDirAvailableSpace();
    }

    /**
     * 检查磁盘空间
     *
     */
    public void checkSpaceAvailable() {
        FileSystemUtils.checkSpaceAvailable();
    }

    /**
     * 判断类型
     *
     * @param fileType 文件类型
     * @return true 合法，false 非法
     */
    public boolean isLegalAttachmentType(String fileType) {
        return FileSystemUtils.isLegalAttachmentType(fileType);
    }

    /**
     * function: create a new ftp client. 创建usFtpClient.
     *
     * @return ftp client
     */
    public UsFtpClient getUSFtpClient() {
        // Each call builds a new client; nothing here caches or reuses clients, so the caller owns
        // each one.
        return new UsFtpClient();
    }

    /**
     * FUNCTION: create a new sftp client. 创建sftp客户端.
     *
     * @return sftp client
     */
    public UsChannelSftp getUSChannelSftp() {
        // Like getUSFtpClient, each call returns a new SFTP client that belongs to the caller.
        return new UsChannelSftp();
    }
}
