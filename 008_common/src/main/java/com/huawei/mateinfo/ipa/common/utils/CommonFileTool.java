/*
 * Static file helpers that send most path handling through validatePath, which rejects blank
 * strings and any NFKC-normalized path containing "../" or "..\\", and through newFile, which
 * applies that check before building a File. writeStreamToFile, copyFile, the core unzip and
 * zip-to-path first call checkSpaceAvailable on the target's root, which throws
 * FileSecurityException when free space is under 2 GiB and logs a warning under 3 GiB. The stream
 * writers and unzip copy in BUFFER-sized chunks and count bytes as they go, throwing before they
 * write the chunk that crosses a limit. The many overloads funnel into a few core methods, so a
 * change to one core method reaches every overload chained to it.
 */
package com.huawei.mateinfo.ipa.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共文件工具
 */
public class CommonFileTool {

    /**
     * Shared by every static method. Most failure paths log here before throwing.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonFileTool.class);
    /**
     * Default cap of 1 GiB (1073741824 bytes) used by the writeStreamToFile overloads that take no
     * explicit limit.
     */
    public static final long DEFAULT_MAX_FILE_SIZE_LIMIT = 1024 * 1024 * 1024L;// 1G
    /**
     * Default cap of 10 MiB (10485760 bytes) for newBufferedReader, so a reader built without a
     * size stops at that many bytes.
     */
    public static final long DEFAULT_STREAM_SIZE_LIMIT = 1024 * 1024 * 10L;//10M

    /**
     * The try-with-resources closes both the opened file stream and the caller's output stream, so
     * the caller must not reuse outputstream afterwards. openFileInputStream checks the file's
     * canonical path before opening it.
     */
    public static void readFileToStream(File file, OutputStream outputstream) throws IOException {
        try (FileInputStream inputStream = openFileInputStream(file);
             OutputStream output = outputstream) {
            IOUtils.copy(inputStream, output);
        }
    }

    /**
     * Charset name that readFile passes to FileUtils.readFileToString.
     */
    private static String FILE_TO_STRING_ENCODING = "UTF-8";

    /**
     * 流写入文件
     *
     * @param inputStream 输入流
     * @param targetDir   保存的文件夹
     * @param fileName    文件名，非全路径
     * @return 写入的文件
     * @throws IOException IO异常
     */
    public static File writeStreamToFile(InputStream inputStream, File targetDir, String fileName) throws IOException {
        // Applies the 1 GiB default limit and defers to the four-argument overload.
        return writeStreamToFile(inputStream, targetDir, fileName, DEFAULT_MAX_FILE_SIZE_LIMIT);
    }

    /**
     * 流写入文件
     *
     * @param inputStream      输入流
     * @param targetDir        保存的文件夹
     * @param fileName         文件名，非全路径
     * @param maxLengthLimit   大小限制
     * @return 写入的文件
     * @throws IOException IO异常
     */
    public static File writeStreamToFile(InputStream inputStream, File targetDir, String fileName, long maxLengthLimit) throws IOException {
        // Both argument checks run before any directory is created. This way a bad call leaves
        // nothing on disk and fails with IllegalArgumentException, not FileSecurityException.
        if (targetDir == null) {
            LOGGER.error("Failed to write stream to file, the target dir is null.");
            throw new IllegalArgumentException("The target dir must not be null.");
        }

        if (StringUtils.isBlank(fileName)) {
            LOGGER.error("Failed to write stream to file, the file name is blank.");
            throw new IllegalArgumentException("The file name must not be null.");
        }
        // The boolean result of mkdirs is ignored, so an existing directory is fine. newFile then
        // joins the canonical directory path with fileName and validates the result, so a name
        // like "../x" is rejected with FILE_PATH_INVALID.
        mkdirs(targetDir);
        File targetFile = newFile(targetDir, fileName);
        writeStreamToFile(inputStream, targetFile, maxLengthLimit);
        return targetFile;
    }

    /**
     * 流写入文件
     *
     * @param inputStream 文件流
     * @param targetFile  保存的文件
     * @throws IOException IO异常
     */
    public static void writeStreamToFile(InputStream inputStream, File targetFile) throws IOException {
        // Uses the 1 GiB default limit.
        writeStreamToFile(inputStream, targetFile, DEFAULT_MAX_FILE_SIZE_LIMIT);
    }

    /**
     * 流写入文件
     *
     * @param inputStream      文件流
     * @param targetFile       保存的文件
     * @param maxLengthLimit   大小限制
     * @throws IOException IO异常
     */
    public static void writeStreamToFile(InputStream inputStream, File targetFile, long maxLengthLimit) throws IOException {
        // The stream is checked before the disk-space check, so a null stream fails without
        // touching the file system.
        if (inputStream == null) {
            LOGGER.error("Failed to write stream to file, the stream is null.");
            throw new IllegalArgumentException("The input stream must not be null.");
        }

        // getRootPath resolves the canonical path of targetFile. Only Windows uses that root for
        // the working-directory check; elsewhere the current directory and /tmp are checked.
        checkSpaceAvailable(getRootPath(targetFile));

        // Closing the BufferedInputStream also closes the caller's inputStream, so this method
        // takes ownership of it. FileUtils.openOutputStream creates any missing parent
        // directories.
        try (OutputStream outputStream = FileUtils.openOutputStream(targetFile);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
            byte[] buffer = new byte[BUFFER];
            int len = 0;
            long totalLen = 0;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                // The running total is compared before the write. With the 1 GiB default, the
                // chunk that pushes the total past 1073741824 bytes is never written, but the
                // chunks before it remain in the file when the exception propagates.
                totalLen += len;
                if (totalLen > maxLengthLimit) {
                    LOGGER.error("Failed to write stream to file, the file length is exceed to max length.");
                    // The limit is reported in whole MiB using integer division: 1073741824 /
                    // 1048576 = 1024, and a limit under 1 MiB reports 0.
                    throw new FileSecurityException(FileErrorCode.WRITE_FILE_OVER_SIZE, maxLengthLimit / (1024 * 1024));
                }
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is converted to FileSecurityException. Other IOExceptions
            // from reading or writing propagate unchanged.
            LOGGER.error("Failed to write stream to file. The target file is not found.");
            throw new FileSecurityException("Failed to write stream to file. The target file is not found.");
        }
    }

    /**
     * 获取文件路径
     *
     * @param filePath 文件路径
     * @return 可用路径
     */
    public static String getValidPath(String filePath) {
        // Blank input returns null rather than throwing. Any non-blank path that fails
        // validatePath throws FILE_PATH_INVALID instead.
        if (StringUtils.isBlank(filePath)) {
            return null;
        }
        if (validatePath(filePath)) {
            try {
                // The canonical path resolves "." segments and symbolic links, so the returned
                // string can differ from the input even when the input was valid.
                return FileUtils.getFile(filePath).getCanonicalPath();
            } catch (IOException e) {
                LOGGER.error("Failed to get canonical path because io exception");
                throw new FileSecurityException("Failed to get canonical path because io exception");
            }
        } else {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
    }

    /**
     * 过滤特殊字符
     *
     * @param string 字符串
     * @return 过滤后的字符串
     */
    public static String filterSpecialCharacters(String string) {
        if (StringUtils.isNotBlank(string)) {
            // The bracket expression is a single character class holding '&', '|', ':' and '`', so
            // each of those characters is removed. For example, "a:b|c" becomes "abc". Blank
            // strings, including null, are returned as given.
            return string.replaceAll("[&|:|`|]", "");
        }
        return string;
    }

    /**
     * 校验路径是否合法
     *
     * @param path 文件路径
     * @return 路径是否合法，合法返回true，非法返回false
     */
    public static boolean validatePath(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        // NFKC turns compatibility forms such as fullwidth dots and slashes into their ASCII
        // equivalents before the substring checks. This stops "..／" from passing as something
        // other than "../".
        String normalPath = Normalizer.normalize(path, Normalizer.Form.NFKC);
        // Only a ".." followed by a separator is rejected, so "dir/../x" and "dir\\..\\x" fail
        // while a name like "a..b" passes. The blank check after normalization covers input that
        // normalizes to whitespace only.
        if (StringUtils.contains(normalPath, "../") || StringUtils.contains(normalPath, "..\\") || StringUtils.isBlank(normalPath)) {
            return false;
        }
        return true;
    }

    /**
     * 文件是否存在
     *
     * @param filePath 文件路径
     * @return true->存在
     */
    public static boolean isFileExsit(String filePath) {
        // Normalizes once here, and validatePath normalizes again, which leaves an NFKC string
        // unchanged.
        String normalFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        if (StringUtils.isBlank(normalFilePath) || !validatePath(normalFilePath)) {
            return false;
        }
        Path path = Paths.get(normalFilePath);
        // Returns true only for an existing regular file, so a directory path gives false.
        return Files.exists(path) && Files.isRegularFile(path);
    }

    /**
     * 复制文件
     *
     * @param src  源文件
     * @param dest 目标文件
     * @throws IOException IO异常
     */
    public static void copyFile(File src, File dest) throws IOException {
        // The space check runs even when src is not a regular file. In that case nothing is copied
        // and no error is raised.
        checkSpaceAvailable(getRootPath(dest));

        if (src.isFile()) {
            FileUtils.copyFile(src, dest);
        }
    }

    /**
     * 复制流
     *
     * @param input  源流
     * @param output 目标流
     * @throws IOException IO异常
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Both streams are closed when the copy ends, including on failure, so callers hand over
        // ownership of both.
        try (InputStream inputStream = input; OutputStream outputStream = output) {
            IOUtils.copy(inputStream, outputStream);
        }
    }

    //  控制读写buffer的大小
    private static final int BUFFER = 16 * 1024;

    /**
     * Maximum number of zip entries the default unzip overloads accept. Skipped entries count
     * toward it too.
     */
    private static final int DEFAULT_FILE_COUNT_LIMIT = 1024;

    //总共1024M（1G）
    private static final long DEFAULT_TOTAL_SIZE_LIMIT = 1024 * 1024 * 1024L;

    //总共500M
    private static final long DEFAULT_SINGLE_FILE_SIZE_LIMIT = 500 * 1024 * 1024L;

    // 推荐可用空间3G
    private static final long WARNING_AVAILABLE_SPACE = 3 * 1024 * 1024 * 1024L;

    // 最小可用空间2G
    private static final long ERROR_AVAILABLE_SPACE = 2 * 1024 * 1024 * 1024L;

    /**
     * These three labels are passed to checkSize, which uses them to pick the error code and fill
     * the log message.
     */
    private static final String FILE_COUNT = "file count";
    private static final String TOTAL_LENGTH = "total length";
    private static final String SINGLE_FILE_LENGTH = "single file length";

    /**
     * 解压zip包
     *
     * @param srcFile         zip源文件
     * @param targetDirectory 解压目标目录
     * @throws IOException 解压失败
     */
    public static void unzip(File srcFile, File targetDirectory) throws IOException {
        // Applies the defaults: 1 GiB in total, 500 MiB per entry and 1024 entries.
        unzip(srcFile, targetDirectory, DEFAULT_TOTAL_SIZE_LIMIT, DEFAULT_SINGLE_FILE_SIZE_LIMIT, DEFAULT_FILE_COUNT_LIMIT);
    }

    /**
     * 解压zip包
     *
     * @param srcFilePath     zip源文件
     * @param targetDirPath 解压目标目录
     * @throws IOException 解压失败
     */
    public static void unzip(String srcFilePath, String targetDirPath) throws IOException {
        // Both paths go through newFile, so an invalid source or target path throws
        // FILE_PATH_INVALID before anything is opened.
        unzip(newFile(srcFilePath), newFile(targetDirPath));
    }

    /**
     * 解压zip包
     *
     * @param srcFile         zip源文件
     * @param targetDirPath 解压目标目录
     * @throws IOException 解压失败
     */
    public static void unzip(File srcFile, String targetDirPath) throws IOException {
        // The target path string is validated by newFile before unzipping.
        unzip(srcFile, newFile(targetDirPath));
    }

    /**
     * 解压zip包
     *
     * @param srcFilePath     zip源文件
     * @param targetDirPath 解压目标目录
     * @throws IOException 解压失败
     */
    public static void unzip(String srcFilePath, File targetDirPath) throws IOException {
        // The source path string is validated by newFile before unzipping.
        unzip(newFile(srcFilePath), targetDirPath);
    }

    /**
     * 解压zip包
     *
     * @param srcFile             zip源文件
     * @param targetDirectory     解压目标目录
     * @param totalSizeLimit      解压后总文件大小限制,单位Byte
     * @param singleFileSizeLimit 解压后单一文件大小限制,单位Byte
     * @param fileCountLimit      解压后文件数量限制
     * @throws IOException 解压失败
     */
    public static void unzip(File srcFile, File targetDirectory, long totalSizeLimit, long singleFileSizeLimit,
                             int fileCountLimit) throws IOException {
        // The try block also covers the stream overload's work, so a FileNotFoundException raised
        // while extracting, not just while opening srcFile, is reported as FILE_NOT_FOUND.
        try (InputStream inputStream = openFileInputStream(srcFile)) {
            unzip(inputStream, targetDirectory, totalSizeLimit, singleFileSizeLimit, fileCountLimit);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to unzip file, the specified file does not exist.");
            throw new FileSecurityException(FileErrorCode.FILE_NOT_FOUND);
        } catch (IOException e) {
            // Other IOExceptions are logged with their stack trace and rethrown unchanged.
            LOGGER.error("Failed to unzip file caused by io exception.", e);
            throw e;
        }
    }

    /**
     * 解压zip包
     *
     * @param is              zip文件输入流
     * @param targetDirectory 目标文件夹
     * @throws IOException 解压失败
     */
    public static void unzip(InputStream is, File targetDirectory) throws IOException {
        // Applies the same defaults as the File overload: 1 GiB in total, 500 MiB per entry and
        // 1024 entries.
        unzip(is, targetDirectory, DEFAULT_TOTAL_SIZE_LIMIT, DEFAULT_SINGLE_FILE_SIZE_LIMIT, DEFAULT_FILE_COUNT_LIMIT);
    }

    /**
     * 解压zip包
     *
     * @param is                  zip文件输入流
     * @param targetDirectory     目标文件夹
     * @param totalSizeLimit      解压后总文件大小限制
     * @param singleFileSizeLimit 解压后单一文件大小限制
     * @param fileCountLimit      解压后文件数量限制
     * @throws IOException 解压失败
     */
    public static void unzip(InputStream is, File targetDirectory, long totalSizeLimit, long singleFileSizeLimit,
                             int fileCountLimit) throws IOException {
        // The disk-space check and directory creation happen before the first entry is read. A bad
        // archive can therefore still leave an empty target directory behind.
        String destRootPath = getRootPath(targetDirectory);
        checkSpaceAvailable(destRootPath);
        mkdirs(targetDirectory);

        ZipArchiveEntry entry;
        int fileNums = 0;
        long fileTotalSize = 0;

        // ZipArchiveInputStream reads entries in stream order from the local headers, so the
        // central directory is never consulted. Closing zin closes the caller's stream is.
        try (ZipArchiveInputStream zin = new ZipArchiveInputStream(new BufferedInputStream(is))) {
            while ((entry = zin.getNextZipEntry()) != null) {
                // The counter rises before the name is validated. With the default limit of 1024,
                // the 1025th entry throws even if it would have been skipped.
                fileNums += 1;
                checkFileCount(fileNums, fileCountLimit);

                // 文件路径非法跳过
                String fileName = entry.getName();
                // An entry whose name contains "../" or "..\\" is skipped. Its data is passed over
                // by the next getNextZipEntry call.
                if (!validatePath(fileName)) {
                    continue;
                }
                // newFile joins the canonical target path with the entry name and validates again,
                // so the file always lands under targetDirectory.
                File tmp = newFile(targetDirectory, fileName);
                if (entry.isDirectory()) {
                    mkdirs(tmp);
                    // A directory entry adds whatever length the file system reports for the new
                    // directory to the running total.
                    fileTotalSize = tmp.length() + fileTotalSize;
                    checkTotalSize(fileTotalSize, totalSizeLimit);
                } else {
                    // The parent is created first because entries can arrive without separate
                    // directory entries for their folders.
                    mkdirs(tmp.getParentFile());
                    try (FileOutputStream fout = FileUtils.openOutputStream(tmp)) {
                        int len = 0;
                        byte[] buff = new byte[BUFFER];
                        int entryTotal = 0;
                        while ((len = zin.read(buff, 0, BUFFER)) != -1) {
                            // entryTotal restarts at 0 for each entry, while fileTotalSize keeps
                            // growing across entries. Both are checked before the chunk is
                            // written, so earlier chunks of an oversized entry stay on disk when
                            // the exception propagates.
                            entryTotal += len;
                            fileTotalSize += len;

                            // 文件总大小检查
                            checkTotalSize(fileTotalSize, totalSizeLimit);
                            // 单一文件大小检查
                            checkSingleFileSize(entryTotal, singleFileSizeLimit);

                            fout.write(buff, 0, len);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from any entry stops the whole extraction. Files already extracted
            // are not removed.
            LOGGER.error("Failed to unzip file.", e);
            throw e;
        }
    }

    /**
     * Canonicalizes the path first so the root is taken from an absolute path. For example, a
     * relative "out" under D:\work gives "D:\".
     */
    private static String getRootPath(File destFile) {
        String destRootPath;
        try {
            destRootPath = getRootPath(destFile.getCanonicalPath());
        } catch (IOException e) {
            LOGGER.error("Failed to get root path due to IOException");
            // A failure to canonicalize is reported as an invalid path rather than as an
            // IOException.
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
        return destRootPath;
    }

    private static String getRootPath(String absolutePath) {
        // Keeps everything up to and including the first File.separator. "/home/app/x" gives "/"
        // and "C:\data\x" gives "C:\". The zip method passes its raw outZip string here without
        // canonicalizing it.
        return absolutePath.substring(0, absolutePath.indexOf(File.separator) + 1);
    }

    // 检查解压后文件数量
    private static void checkFileCount(int actual, int limit) {
        // Widens the int count to long so that one comparison in checkSize serves all three
        // checks.
        checkSize(actual, limit, FILE_COUNT);
    }

    // 检查解压后目标文件总大小
    private static void checkTotalSize(long actual, long limit) {
        checkSize(actual, limit, TOTAL_LENGTH);
    }

    //检查解压后单个文件大小
    private static void checkSingleFileSize(long actual, long limit) {
        checkSize(actual, limit, SINGLE_FILE_LENGTH);
    }

    private static void checkSize(long actual, long limit, String type) {
        // The comparison is strict, so a value exactly equal to the limit passes. For example,
        // exactly 1024 entries is allowed under the default limit.
        if (actual > limit) {
            LOGGER.error("Failed to unzip file, the {} is exceed the limit {}.", type, limit);
            if (FILE_COUNT.equals(type)) {
                // The entry-count error carries the raw limit, while both size errors carry the
                // limit in whole MiB. With the 500 MiB single-file default, 524288000 / 1048576 =
                // 500.
                throw new FileSecurityException(FileErrorCode.UNZIP_OVER_SIZE, limit);
            } else if (TOTAL_LENGTH.equals(type)) {
                throw new FileSecurityException(FileErrorCode.WRITE_FILE_OVER_SIZE, limit / (1024 * 1024));
            } else {
                throw new FileSecurityException(FileErrorCode.WRITE_FILE_SINGLE_SIZE, limit / (1024 * 1024));
            }
        }
    }

    /**
     * 删除指定文件（夹）
     *
     * @param filepath 文件（夹）路径
     * @return true-->成功完成操作
     */
    public static boolean deleteFile(String filepath) {
        // The path goes through newFile, so an invalid path throws instead of returning false.
        File file = newFile(filepath);
        return deleteFile(file);
    }

    /**
     * 删除指定File
     *
     * @param file 文件
     * @return true-->成功
     */
    public static boolean deleteFile(File file) {
        // Returns false for null or a missing file. For a directory, the children are deleted
        // depth-first before the directory itself, and the return value reflects only the final
        // deletion.
        if (null != file && file.exists()) {
            if (file.isFile()) {
                return FileUtils.deleteQuietly(file);
            } else if (file.isDirectory()) {
                // listFiles returns null when the directory cannot be read. In that case no
                // children are visited and deleteQuietly is tried on the directory alone.
                File files[] = file.listFiles();
                if (files != null && file.length() > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
                return FileUtils.deleteQuietly(file);
            }
        }
        return false;
    }

    /**
     * 以父级File+文件名路径结合的方式获取文件
     *
     * @param parentDir 父级目录
     * @param fileName  文件名
     * @return 文件File
     */
    public static File newFile(File parentDir, String fileName) {
        // The parent is canonicalized first, so validatePath sees an absolute prefix plus
        // fileName, and any ".." in fileName decides the result.
        return newFile(getCanonicalPath(parentDir) + File.separator + fileName);
    }

    /**
     * 以File方式打开文件输入流
     *
     * @param file 文件File
     * @return 文件输入流
     * @throws IOException IO异常
     */
    public static FileInputStream openFileInputStream(File file) throws IOException {
        // The check runs on the canonical path, but the stream is opened on the File as given.
        // FileUtils.openInputStream throws if the file is missing or is a directory.
        String canonicalPath = getCanonicalPath(file);
        if (!validatePath(canonicalPath)) {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
        return FileUtils.openInputStream(file);
    }

    /**
     * 以File方式打开文件输出流
     *
     * @param file 文件File
     * @return 文件输出流
     * @throws IOException IO异常
     */
    public static FileOutputStream openFileOutputStream(File file) throws IOException {
        // Same path check as openFileInputStream. FileUtils.openOutputStream creates missing
        // parent directories before opening the file.
        String canonicalPath = getCanonicalPath(file);
        if (!validatePath(canonicalPath)) {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
        return FileUtils.openOutputStream(file);
    }

    /**
     * 以父级path+文件名路径对话的方式获取文件
     *
     * @param parentPath 父级目录
     * @param fileName   文件名
     * @return 文件File
     */
    public static File newFile(String parentPath, String fileName) {
        // The strings are joined without canonicalizing, so validatePath sees fileName together
        // with the raw parent path.
        return newFile(parentPath + File.separator + fileName);
    }

    /**
     * 以全路径方式获取文件
     *
     * @param filePath 文件全路径
     * @return 文件File
     */
    public static File newFile(String filePath) {
        // This is the single place where string paths become File objects. Every overload that
        // builds a File from a string ends here and throws FILE_PATH_INVALID on rejection.
        if (validatePath(filePath)) {
            return FileUtils.getFile(filePath);
        } else {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
    }

    /**
     * 获取zip包
     *
     * @param zipFile 所有被压缩的文件
     * @throws IOException IO异常
     */
    public static void zip(String zipFile) throws IOException {
        // Writes next to the source, for example "/data/logs" becomes "/data/logs.zip", with the
        // folder name as the entry prefix.
        zip(zipFile, true);
    }

    public static void zip(String zipFile, boolean containsBase) throws IOException {
        // The output name is the source path with ".zip" appended. Empty folders are kept as
        // entries.
        zip(zipFile, zipFile + ".zip", containsBase, false);
    }

    public static void zip(String zipFile, boolean containsBase, boolean skipEmptyFolder) throws IOException {
        // Same output naming as above, with the caller choosing whether empty folders get entries.
        zip(zipFile, zipFile + ".zip", containsBase, skipEmptyFolder);
    }

    /**
     * 压缩指定文件夹
     *
     * @param srcDir 被压缩的文件
     * @param outZip 结果压缩文件
     * @throws IOException IO异常
     */
    public static void zip(String srcDir, String outZip) throws IOException {
        // Keeps the folder name as the entry prefix and writes entries for empty folders.
        zip(srcDir, outZip, true, false);
    }

    public static void zip(String srcDir, OutputStream out) throws IOException {
        // Closing the ZipOutputStream also closes out. Entry names always start with the source's
        // own name, and this overload does no disk-space check.
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            File sourceFile = newFile(srcDir);
            compress(sourceFile, zos, sourceFile.getName(), false);
        }
    }

    public static void zip(String srcDir, OutputStream out, boolean skipEmptyFolder) throws IOException {
        // Same as the overload above, except that the caller decides whether empty folders become
        // entries.
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            File sourceFile = newFile(srcDir);
            compress(sourceFile, zos, sourceFile.getName(), skipEmptyFolder);
        }
    }

    /**
     * 压缩指定文件夹
     *
     * @param srcDir          被压缩的文件
     * @param outZip          结果压缩文件
     * @param containsBase    是否包含被压缩文件夹本身的名称
     * @param skipEmptyFolder 是否跳过空文件夹
     * @throws IOException IO异常
     */
    public static void zip(String srcDir, String outZip, boolean containsBase, boolean skipEmptyFolder) throws IOException {
        File sourceFile = newFile(srcDir);
        // When containsBase is false the prefix is empty, so a folder's children sit at the
        // archive root. For example, "/data/logs/a.txt" becomes "a.txt" rather than "logs/a.txt".
        String base = containsBase ? sourceFile.getName() : "";

        // Uses the String root helper on the output path as given, so a relative outZip yields its
        // first directory segment as the root. Only Windows uses that root; elsewhere the current
        // directory and /tmp are checked.
        checkSpaceAvailable(getRootPath(outZip));


        // The output path is validated twice, once by newFile and once on its canonical form in
        // openFileOutputStream.
        try (ZipOutputStream zos = new ZipOutputStream(openFileOutputStream(newFile(outZip)))) {
            compress(sourceFile, zos, base, skipEmptyFolder);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to zip file. The target file is not found.", e);
            throw new FileSecurityException(FileErrorCode.FILE_NOT_FOUND);
        }
    }

    /**
     * Walks the tree depth-first and writes one entry per regular file. Entry names are built by
     * joining names with File.separator, so the separator in the archive depends on the host OS.
     */
    private static void compress(File sourceFile, ZipOutputStream zos, String name, boolean skipEmptyFolder)
            throws IOException {
        byte[] buf = new byte[BUFFER];
        if (sourceFile.isFile()) {
            // 压缩单个文件
            // 压缩后的文件名
            try (FileInputStream in = openFileInputStream(sourceFile)) {
                // Each file opens its own input stream, which is closed before the next sibling is
                // processed.
                zos.putNextEntry(new ZipEntry(name));
                // copy文件到zip输出流中
                int len;
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            }
        } else {
            // An empty name means the folder is the archive root, which happens when containsBase
            // is false. In that case no prefix or separator is added.
            name = name.length() == 0 ? "" : (name + File.separator);
            File[] listFiles = sourceFile.listFiles();
            // A null listing, meaning an unreadable folder, is handled like an empty one.
            if (listFiles == null || listFiles.length == 0) {
                // 处理空文件夹
                if (!skipEmptyFolder) {
                    zos.putNextEntry(new ZipEntry(name + File.separator));
                }
                zos.closeEntry();
            } else {
                // 递归压缩文件夹
                for (File file : listFiles) {
                    // Recursion follows the order returned by listFiles, which the platform does
                    // not guarantee, so entry order can differ between runs.
                    compress(file, zos, name + file.getName(), skipEmptyFolder);
                }
                // 压缩文件夹后要记得关闭
                zos.closeEntry();
            }
        }
    }

    /**
     * 创建文件夹
     *
     * @param targetDirectory 文件夹路径
     */
    public static void mkdirs(String targetDirectory) {
        // The path is validated by newFile, and the boolean result of mkdirs is dropped.
        File target = newFile(targetDirectory);
        mkdirs(target);
    }

    /**
     * 创建文件夹
     *
     * @param targetDirectory 目标文件夹File
     * @return 创建是否成功
     */
    public static boolean mkdirs(File targetDirectory) {
        // Returns false both on failure and when the directory already exists, so callers that
        // ignore the result treat both cases alike.
        return targetDirectory.mkdirs();
    }

    /**
     * List目录下的文件
     *
     * @param dir   目录Filw
     * @param regex 正则
     * @return 文件列表
     */
    public static List<File> getFile(File dir, String regex) {
        // Lists only the direct children of dir. A null listing, for example when dir is not a
        // directory, gives an empty list.
        File[] listFiles = dir.listFiles();
        List<File> list = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(listFiles)) {
            for (File f : listFiles) {
                // String.matches must match the whole name. With ".*\\.log", "a.log" matches but
                // "a.log.1" does not, and subdirectories are never included.
                if (f.isFile() && f.getName().matches(regex)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * 文件转换为字节数组
     *
     * @param file 文件
     * @return 文件内容
     */
    public static byte[] fileConvertToByteArray(File file) throws IOException {
        // Reads the whole file into memory with no size cap.
        return FileUtils.readFileToByteArray(file);
    }

    /**
     * 获取文件后缀名
     *
     * @param file 文件
     * @return 后缀名（含"."），无后缀返回空字符串
     */
    public static String getSuffix(File file) {
        String name = file.getName();
        return getSuffix(name);
    }

    /**
     * 获取文件后缀名
     *
     * @param fileName 全名
     * @return 后缀名（含"."），无后缀返回空字符串
     */
    public static String getSuffix(String fileName) {
        // Uses the last dot, so "a.tar.gz" gives ".gz" and "README" gives "". A dot-file such as
        // ".bashrc" returns the whole name.
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            return fileName.substring(index);
        } else {
            return "";
        }
    }

    /**
     * 获取文件名
     *
     * @param file 文件
     * @return 去掉后缀的文件名
     */
    public static String getFileName(File file) {
        String fileName = file.getName();
        // Also splits at the last dot, so "a.tar.gz" gives "a.tar" and ".bashrc" gives "".
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            return fileName.substring(0, index);
        } else {
            return fileName;
        }
    }

    /**
     * 获取文件的绝对路径
     *
     * @param file 文件File
     * @return 绝对路径
     */
    public static String getCanonicalPath(File file) {
        try {
            // Wraps the checked IOException in FileSecurityException so callers such as newFile
            // can use the result inline.
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new FileSecurityException("Invalid file.", e);
        }
    }

    /**
     * 按FILE_TO_STRING_ENCODING的编码将文件内容读取为String
     *
     * @param file 文件
     * @return 文件内容，读取失败返回空字符串
     */
    public static String readFile(File file) {
        String result = "";
        try {
            // Errors are logged but not thrown, so callers cannot tell a failed read from an empty
            // file, since both return "".
            result = FileUtils.readFileToString(file, FILE_TO_STRING_ENCODING);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to read File caused by file not found.");
        } catch (IOException e) {
            LOGGER.error("Failed to read File to String", e);
        }
        return result;
    }

    /**
     * Creates the given directory and any parent directories.
     * @param dirPath the directory path
     * @return boolean true->success
     */
    public static boolean createDirectories(String dirPath) {
        // path格式校验
        String normalFilePath = Normalizer.normalize(dirPath, Normalizer.Form.NFKC);
        // Validates the normalized string, then builds the Path from that same normalized form, so
        // the directories created use the normalized name.
        if (!validatePath(normalFilePath)) {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
        Path path = Paths.get(normalFilePath);
        path.toAbsolutePath().getFileSystem();
        return createDirectories(path);
    }

    /**
     * Creates the given directory and any parent directories.
     * @param path the directory path
     * @return boolean true->success
     */
    public static boolean createDirectories(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("Failed to create directories cause path is invalid");
        }
        // Returns true whenever the path already exists, without checking that it is a directory.
        // Otherwise the result of File.mkdirs is returned.
        if (!Files.exists(path)) {
            boolean result = path.toFile().mkdirs();
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the given directory and any parent directories.
     * @param filePath file path
     * @return boolean true->success
     */
    public static boolean createParentDirectories(String filePath) {
        // path格式校验
        String normalFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        if (!validatePath(normalFilePath)) {
            throw new FileSecurityException(FileErrorCode.FILE_PATH_INVALID);
        }
        File file = newFile(normalFilePath);
        // Parent directories are created only when no regular file exists at filePath. An existing
        // file makes the method return false without touching the file system.
        if (!isFileExsit(normalFilePath)) {
            File parentFile = file.getParentFile();
            // The parent's canonical path is passed through createDirectories(String), so it is
            // normalized and validated again.
            return createDirectories(getCanonicalPath(parentFile));
        }
        return false;
    }

    /**
     * A limit prevents reading trailing empty lines from causing OOM
     *
     * @param inputStream input stream
     * @param encoding    charset
     * @return bounded reader
     */
    public static BufferedReader newBufferedReader(final InputStream inputStream,
                                                   final Charset encoding) {
        return newBufferedReader(inputStream, DEFAULT_STREAM_SIZE_LIMIT, encoding);
    }

    /**
     * A given inputStreamMaxSize prevents reading trailing empty lines from causing OOM
     *
     * @param inputStream        input stream
     * @param inputStreamMaxSize max bytes to read
     * @param encoding           charset
     * @return bounded reader
     */
    public static BufferedReader newBufferedReader(final InputStream inputStream,
                                                   final long inputStreamMaxSize,
                                                   final Charset encoding) {
        // BoundedInputStream reports end of stream after inputStreamMaxSize bytes, so readLine
        // ends there instead of reading on. The caller's stream stays open until the returned
        // reader is closed.
        final BoundedInputStream bounded = new BoundedInputStream(inputStream, inputStreamMaxSize);
        final InputStreamReader inputStreamReader = new InputStreamReader(bounded, encoding);
        return new BufferedReader(inputStreamReader);
    }

    /**
     * check available space, then do other file operation
     *
     * @param destRootPath path to be checked, only valid under windows
     */
    private static void checkSpaceAvailable(String destRootPath) {
        // check working directory available space is enough
        checkWorkingDirSpaceAvailable(destRootPath);

        // check /tmp directory available space is enough
        checkTempDirSpaceAvailable();

    }

    /**
     * check working directory has enough space to do filewrite operation
     *
     * @param destRootPath path to be checked, only valid under windows
     */
    private static void checkWorkingDirSpaceAvailable(String destRootPath) {
        File workingDir;
        if (OSUtils.isWindowsOS()) {
            // windows: check the root of the target path
            workingDir = newFile(destRootPath);
        } else {
            // others: check the current working directory
            workingDir = newFile(".");
        }
        // getFreeSpace reports bytes free on the partition. Below 2 GiB (2147483648) the write is
        // refused, and between that and 3 GiB only a warning is logged.
        long workingDirAvailSpace = workingDir.getFreeSpace();
        if (workingDirAvailSpace < ERROR_AVAILABLE_SPACE) {
            throw new FileSecurityException("Working dir free space is not enough!");
        } else if (workingDirAvailSpace < WARNING_AVAILABLE_SPACE) {
            LOGGER.warn("Working dir free space warning! Current free space:" + workingDirAvailSpace);
        }
    }

    /**
     * check /tmp directory has enough space to do filewrite operation under linux
     */
    private static void checkTempDirSpaceAvailable() {
        // newFile("/tmp") passes validation on every OS. The existence check and the OS-name check
        // below decide whether the free-space check runs.
        File tempDir = newFile("/tmp");

        String osName = CommonFileTool.filterSpecialCharacters(System.getProperty("os.name"));

        // os.name is stripped of '&', '|', ':' and '`' first, and then any name containing "win"
        // in any case skips the check.
        if (tempDir.exists() && !StringUtils.containsIgnoreCase(osName, "win")) {
            long tempDirAvailSpace = tempDir.getFreeSpace();
            // Uses the same 2 GiB error and 3 GiB warning thresholds as the working-directory
            // check.
            if (tempDirAvailSpace < ERROR_AVAILABLE_SPACE) {
                throw new FileSecurityException("Temp dir free space is not enough!");
            } else if (tempDirAvailSpace < WARNING_AVAILABLE_SPACE) {
                LOGGER.warn("Temp dir free space warning! Current free space:" + tempDirAvailSpace);
            }
        }
    }
}
