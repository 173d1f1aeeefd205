package com.huawei.mateinfo.sdk.security.file;

import com.huawei.mateinfo.sdk.common.env.SystemEnv;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.common.time.TimeZoneUtils;
import com.huawei.mateinfo.sdk.security.file.config.FileCheckConfigAccessorFactory;
import com.huawei.mateinfo.sdk.security.file.fileheader.FileHeaderValidator;
import com.huawei.mateinfo.sdk.security.file.util.CloseFileUtils;
import com.huawei.mateinfo.sdk.security.file.util.FilePermissionTool;
import com.huawei.mateinfo.sdk.security.file.util.PropertiesUtils;
import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.common.file.UsFileUtils;
import com.huawei.us.common.file.UsFileWsfTools;
import com.huawei.wsf.core.HWValidator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全文件工具类，提供安全使用文件的方法。
 */
public enum CubeFileUtils {

    /**
     * 实例。
     */
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(CubeFileUtils.class);

    private static final String[] COMPRESSED_TYPE = {"rar", "zip", "tar.bz2", "tar.gz", "tar", "jar", "gz", "tgz",
            "bz2", "7z", "whl", "war"};

    private final int BUFFER_SIZE = 4096;

    private final String FILE_TYPE_FAILUE = "2";

    private final String TEMP_TIME_PATTERN = "yyyyMMdd";

    private static final String TEMP_DIR = SystemEnv.getInstance().getProperty("MATEINFO_HOME")
            + File.separator + "file" + File.separator + "temp";

    // 默认500M
    private static final long ZIP_MAX_SIZE = 500 * 1024 * 1024;

    // 解压缩最大16G
    private static final long UNZIP_MAX_SIZE = 16 * 1024 * 1024 * 1024L;

    // 解压缩文件个数默认10240个
    private static final long ZIP_MAX_COUNT = 10 * 1024;

    // JPG文件真实类型的列表
    private final String JPG_HEADER = "89504e47,ffd8ffe0,ffd8ffe1";

    // PNG文件真实类型的列表
    private final String PNG_HEADER = "ffd8ffe1,89504e47";

    static {

        // ZIP_MAX_SIZE is 524288000 (500 MiB) and ZIP_MAX_COUNT is 10240. They are handed to
        // UsFileWsfTools once, when the enum class initializes, before any method here can run.
        Properties properties = new Properties();
        properties.setProperty("zipBombThresholdTotalSize", String.valueOf(ZIP_MAX_SIZE));
        properties.setProperty("zipBombThresholdFileCount", String.valueOf(ZIP_MAX_COUNT));
        UsFileWsfTools.setProperties(properties);
    }

    /**
     * 校验文件头与扩展名
     *
     * @param filePath 文件路径
     * @param fileType 文件类型
     * @return true为验证成功，false为验证失败
     */
    public boolean validateFileHeader(String filePath, String fileType) {
        return FileHeaderValidator.validateFileHeader(filePath, fileType);
    }

    /**
     * 校验文件头与扩展名
     *
     * @param inputStream 输入流
     * @param fileType    文件类型
     * @return true为验证成功，false为验证失败
     */
    public boolean validateFileHeader(InputStream inputStream, String fileType) {
        return FileHeaderValidator.validateFileHeader(inputStream, fileType);
    }

    /**
     * 获取文件类型白名单。
     *
     * @return set-白名单中的文件类型集合
     */
    public Set<String> getFileTypeWhiteList() {
        return FileHeaderValidator.getFileTypeWhiteList();
    }

    /**
     * 校验文件：
     * 压缩文件 - 解压缩获取文件内容，校验根据文件类型校验子文件安全性； 非压缩文件 - 根据文件类型，校验内容安全性。
     *
     * @param fileName 文件路径和名
     * @param fileType 文件类型
     * @param size     文件最大阈值
     * @return 检查结果
     */
    public String checkFile(String fileName, String fileType, long size) {
        if (FileCheckConfigAccessorFactory.getInstance().isCheckCsvInject()) {
            return checkFile(fileName, fileType, null, size);
        }
        return checkFile(fileName, fileType, "off", size);
    }

    /**
     * 校验文件：
     * 压缩文件 - 解压缩获取文件内容，校验根据文件类型校验子文件安全性； 非压缩文件 - 根据文件类型，校验内容安全性。
     *
     * @param fileName     文件路径和名
     * @param fileType     文件类型
     * @param isCheckCsv   是否校验为maliciousCsv类型
     * @param size         文件最大阈值
     * @return 检查结果
     */
    public String checkFile(String fileName, String fileType, String isCheckCsv, long size) {
        // The header is checked against the normalized path, but the original fileName is what
        // reaches UsFileUtils below, so both forms must name the same file. A mismatch returns "2"
        // before any content check runs.
        if (!validateFileHeader(UsFileUtils.normalizeString(fileName), fileType)) {
            return FILE_TYPE_FAILUE;
        }
        // 文件类型和header不一致
        UsFileUtils.setFileHeader("jpg", JPG_HEADER);
        UsFileUtils.setFileHeader("png", PNG_HEADER);
        // The type match ignores case and is against the whole string, so "TAR.GZ" counts as
        // compressed but "gz2" does not. A null fileType throws NullPointerException here.
        if (isCompressedFile(fileType)) {
            // 压缩文件不校验是否存在
            return UsFileUtils.checkFile(fileName, null, fileType, fileType, UNZIP_MAX_SIZE, size, null, isCheckCsv, false,
                    new String[]{"NotExist"});
        } else {
            // 非压缩文件不校验是否存在
            if (StringUtils.isBlank(isCheckCsv)) {
                // A blank isCheckCsv uses the short overload. The public three-argument checkFile
                // passes null here when CSV-injection checking is enabled.
                return UsFileUtils.checkFile(fileName, fileType, size, false, new String[]{"NotExist"});
            }
            // Non-compressed files pass the caller's size in the slot where compressed files pass
            // UNZIP_MAX_SIZE, and 0 for the second limit.
            return UsFileUtils.checkFile(fileName, null, fileType, fileType, size, 0, null, isCheckCsv, false,
                    new String[]{"NotExist"});
        }
    }

    /**
     * 校验文件为压缩文件或非压缩文件，压缩文件解压缩，校验根据文件类型校验子文件安全性。
     *
     * @param fileName 文件路径
     * @param type     文件类型
     * @param size     文件大小阈值
     * @param excepts  允许的文件后缀
     * @return 检查结果
     */
    public String checkFile(String fileName, String type, long size, String... excepts) {
        if (!validateFileHeader(UsFileUtils.normalizeString(fileName), type)) {
            return FILE_TYPE_FAILUE;
        }
        return UsFileUtils.checkFile(fileName, type, size, null, excepts);
    }

    /**
     * 校验文件输入流安全性。
     *
     * @param fileStream 文件输入流
     * @param fileName   文件名
     * @param type       类型/格式
     * @param size       大小阈值
     * @return 检查结果
     */
    public String checkInputStream(InputStream fileStream, String fileName, String type, long size) {
        if (!validateFileHeader(fileStream, type)) {
            return FILE_TYPE_FAILUE;
        }
        return UsFileUtils.checkInputStream(fileStream, fileName, type, size);
    }

    /**
     * 校验文件输入流安全性。
     *
     * @param fileStream 文件输入流
     * @param fileName   文件名
     * @param type       类型/格式
     * @param size       大小阈值
     * @param excepts    子文件允许的类型
     * @return 检查结果
     */
    public String checkInputStream(InputStream fileStream, String fileName, String type, long size, String... excepts) {
        if (!validateFileHeader(fileStream, type)) {
            return FILE_TYPE_FAILUE;
        }
        return UsFileUtils.checkInputStream(fileStream, fileName, type, size, null, excepts);

    }

    /**
     * 创建File对象。
     *
     * @param parent   父目录
     * @param fullPath 目录
     * @return File
     */
    public File getFile(String parent, String fullPath) {
        return UsFileUtils.getFile(parent, fullPath);
    }

    /**
     * 创建File对象。
     *
     * @param parent   父目录
     * @param fullPath 目录
     * @return File
     */
    public File getFile(File parent, String fullPath) {
        return UsFileUtils.getFile(parent, fullPath);
    }

    /**
     * 创建File对象。
     *
     * @param fullPath 目录
     * @return File
     */
    public File getFile(String fullPath) {
        return UsFileUtils.getFile(fullPath);
    }

    /**
     * 创建File对象。
     *
     * @param uri URI
     * @return File
     */
    public File getFile(URI uri) {
        return UsFileUtils.getFile(uri);
    }

    /**
     * 创建FileInputStream对象。
     *
     * @param name 文件名
     * @return FileInputStream
     * @throws FileNotFoundException 当找文件不存在时会抛出异常
     */
    public FileInputStream getFileInputStream(String name) throws FileNotFoundException {
        return UsFileUtils.getFileInputStream(name);
    }

    /**
     * 创建FileInputStream对象。
     *
     * @param file 文件
     * @return FileInputStream
     * @throws FileNotFoundException 当找文件不存在时会抛出异常
     */
    public FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        return UsFileUtils.getFileInputStream(file);
    }

    /**
     * 创建FileOutputStream对象。
     *
     * @param name - 要写入的文件的系统依赖的文件名
     * @return FileOutputStream 对象
     * @throws FileNotFoundException 如果指定的是目录，或者因为某些原因而无法打开或创建（包括名称无效）
     */
    public FileOutputStream getFileOutputStream(String name) throws FileNotFoundException {
        return UsFileUtils.getFileOutputStream(name);
    }

    /**
     * 创建FileOutputStream对象。
     *
     * @param name   - 要追加数据的文件的系统依赖的文件名
     * @param append - 是否添加到文件的末尾
     * @return FileOutputStream 对象
     * @throws FileNotFoundException 如果指定的是目录，或者因为某些原因而无法打开或创建（包括名称无效）
     */
    public FileOutputStream getFileOutputStream(String name, boolean append) throws FileNotFoundException {
        return UsFileUtils.getFileOutputStream(name, append);
    }

    /**
     * 创建FileOutputStream对象。
     *
     * @param file - 要写入数据的文件
     * @return FileOutputStream 对象
     * @throws FileNotFoundException 如果指定的是目录，或者因为某些原因而无法打开或创建（包括名称无效）
     */
    public FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return UsFileUtils.getFileOutputStream(file);
    }

    /**
     * 创建FileOutputStream对象。
     *
     * @param file   - 要写入数据的文件
     * @param append - 是否添加到文件的末尾
     * @return FileOutputStream 对象
     * @throws FileNotFoundException 如果指定的是目录，或者因为某些原因而无法打开或创建（包括名称无效）
     */
    public FileOutputStream getFileOutputStream(File file, boolean append) throws FileNotFoundException {
        return UsFileUtils.getFileOutputStream(file, append);
    }

    /**
     * 创建FileReader对象。
     *
     * @param name 文件名
     * @return FileReader
     * @throws FileNotFoundException 当文件不存在时抛出异常
     */
    public FileReader getFileReader(String name) throws FileNotFoundException {
        return UsFileUtils.getFileReader(name);
    }

    /**
     * 创建FileReader对象。
     *
     * @param file 文件
     * @return FileReader
     * @throws FileNotFoundException 当文件不存在时抛出异常
     */
    public FileReader getFileReader(File file) throws FileNotFoundException {
        return UsFileUtils.getFileReader(file);

    }

    /**
     * 创建FileWriter对象。
     *
     * @param name 文件名
     * @return FileWriter
     * @throws IOException 如果文件存在但是是目录而不是常规文件或者因为其它原因而无法创建或打开
     */
    public FileWriter getFileWriter(String name) throws IOException {
        return UsFileUtils.getFileWriter(name);
    }

    /**
     * 创建FileWriter对象。
     *
     * @param name   名称
     * @param append 是否从尾部接着写
     * @return FileWriter
     * @throws IOException 如果文件存在但是是目录而不是常规文件或者因为其它原因而无法创建或打开
     */
    public FileWriter getFileWriter(String name, boolean append) throws IOException {
        return UsFileUtils.getFileWriter(name, append);
    }

    /**
     * 创建FileWriter对象。
     *
     * @param file 文件
     * @return FileWriter
     * @throws IOException 如果文件存在但是是目录而不是常规文件或者因为其它原因而无法创建或打开
     */
    public FileWriter getFileWriter(File file) throws IOException {
        return UsFileUtils.getFileWriter(file);
    }

    /**
     * 创建FileWriter对象。
     *
     * @param file   文件
     * @param append 是否从尾部接着写
     * @return FileWriter
     * @throws IOException 如果文件存在但是是目录而不是常规文件或者因为其它原因而无法创建或打开
     */
    public FileWriter getFileWriter(File file, boolean append) throws IOException {
        return UsFileUtils.getFileWriter(file, append);
    }

    /**
     * 文件路径检查。
     *
     * @param filePath 文件路径
     * @return 检查后的文件路径
     * @throws MateInfoRuntimeException 如果非法则抛出异常
     */
    public String getCanonicalPath(String filePath) {
        // The path is checked for cross-directory characters before canonicalization. An empty
        // path throws instead of resolving to the working directory.
        String inputFilePath = filePathCheck(filePath);
        try {
            return new File(inputFilePath).getCanonicalPath();
        } catch (IOException e) {
            throw new MateInfoRuntimeException("invalid file path.", e);
        }
    }

    /**
     * 文件路径检查。
     *
     * @param filePath 文件路径
     * @return 检查后的文件路径
     * @throws MateInfoRuntimeException 如果非法则抛出异常
     */
    public String filePathCheck(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            throw new MateInfoRuntimeException("File path cannot be empty.");
        }

        if (!UsFileLiteUtils.isSecurityFileName(filePath)) {
            throw new MateInfoRuntimeException("Illegal file path, can't contains cross directory chars");
        }
        return filePath;
    }

    /**
     * 检查child文件是不是位于parent文件夹。
     *
     * @param parent 父文件夹
     * @param child  子文件
     * @throws RuntimeException 文件路径非法时抛出异常
     */
    public void checkChildPath(String parent, String child) {
        // Both paths are made canonical first, so "..", "." and symbolic links are resolved before
        // containment is tested. FilenameUtils.directoryContains is false when child equals
        // parent, so a folder does not count as inside itself.
        parent = getCanonicalPath(parent);
        child = getCanonicalPath(child);
        try {
            if (!FilenameUtils.directoryContains(parent, child)) {
                throw new MateInfoRuntimeException(
                        "Illegal child file path, the child file is not in the parent folder.");
            }
        } catch (IOException e) {
            throw new MateInfoRuntimeException("Illegal file path.", e);
        }
    }

    /**
     * 创建目录或批量创建目录（如果需要）。
     *
     * @param path          路径
     * @param throwTrueFlag 是否创建失败时抛出异常
     * @return true代表成功，false代表失败
     */
    public boolean mkdirs(String path, boolean throwTrueFlag) {
        path = getCanonicalPath(path);
        File dir = UsFileUtils.getFile(path);
        boolean result = true;
        try {
            // An existing path that is not a directory yields false rather than an attempt to
            // create it.
            if (!dir.exists()) {
                result = dir.mkdirs();
            } else if (!dir.isDirectory()) {
                result = false;
            }
            // Mode 700 is applied both to new directories and to directories that already exist. A
            // failure from setting permissions is caught and turns into false, or into a throw
            // when throwTrueFlag is set.
            if (result) {
                FilePermissionTool.setFilePermissonByNum(dir, "700");
            }
        } catch (MateInfoRuntimeException e) {
            result = false;
        }
        if (!result && throwTrueFlag) {
            throw new MateInfoRuntimeException("Make directory failed: " + dir.getName());
        }
        return result;
    }

    /**
     * 获取完整文件路径。
     *
     * @param baseDir         基本目录
     * @param relativeDirPath 相对路径
     * @return 文件路径
     */
    public String getFullPath(String baseDir, String relativeDirPath) {
        return getFullPath(baseDir, relativeDirPath, false);
    }

    /**
     * 获取完整文件路径。
     *
     * @param baseDir         基本目录
     * @param relativeDirPath 相对路径
     * @param isMkdir         是否创建路径（如果需要）
     * @return 文件路径
     */
    public String getFullPath(String baseDir, String relativeDirPath, boolean isMkdir) {
        String filePath;
        // When one part is blank, the other is canonicalized alone. When both are blank,
        // getCanonicalPath throws because the path is empty.
        if (StringUtils.isBlank(baseDir)) {
            filePath = getCanonicalPath(relativeDirPath);
        } else if (StringUtils.isBlank(relativeDirPath)) {
            filePath = getCanonicalPath(baseDir);
        } else if (StringUtils.endsWith(baseDir, File.separator)) {
            relativeDirPath = StringUtils.removeStart(relativeDirPath, File.separator);
            filePath = getCanonicalPath(baseDir + relativeDirPath);
        } else {
            relativeDirPath = StringUtils.removeStart(relativeDirPath, File.separator);
            filePath = getCanonicalPath(baseDir + File.separator + relativeDirPath);
        }
        if (isMkdir) {
            mkdirs(filePath, true);
        }
        return filePath;
    }

    /**
     * 拷贝目录。
     *
     * @param source      源
     * @param destination 目的
     * @param size        当前拷贝的文件总大小
     * @param maxSize     最大文件总大小
     * @return 拷贝后文件的总大小
     * @throws IOException 异常
     */
    public long copyDirectory(File source, File destination, long size, long maxSize) throws IOException {
        return copyDirectory(source.getCanonicalPath(), destination.getCanonicalPath(), size, maxSize);
    }

    /**
     * 拷贝目录。
     *
     * @param src        源
     * @param dest       目的
     * @param fileSize   当前拷贝的文件总大小
     * @param fileMaxSize 最大文件总大小
     * @return 拷贝后文件的总大小
     * @throws IOException 异常
     */
    public long copyDirectory(String src, String dest, long fileSize, long fileMaxSize) throws IOException {
        long totalFileSize = fileSize;
        File srcDir = UsFileUtils.getFile(src);
        // A missing or non-directory source returns the incoming size unchanged. A failing mkdirs
        // throws rather than returning false, because the throw flag is true.
        if (!srcDir.exists() || !srcDir.isDirectory() || !mkdirs(dest, true)) {
            return totalFileSize;
        }
        File[] files = srcDir.listFiles();
        // 无法列出子文件时直接返回当前大小
        if (null == files) {
            return totalFileSize;
        }

        File destDir = UsFileUtils.getFile(dest);
        for (File file : files) {
            // 总文件大小超过限制时直接返回
            if (totalFileSize >= fileMaxSize) {
                break;
            }
            if (file.isDirectory()) {
                // Recursion carries the running total in and out, so one limit covers the whole
                // tree, not each subdirectory separately.
                totalFileSize = copyDirectory(file.getCanonicalPath(), dest + File.separator + file.getName(),
                        totalFileSize, fileMaxSize);
            } else {
                FileUtils.copyFileToDirectory(file, destDir);
                totalFileSize += file.length();
            }
        }
        return totalFileSize;
    }

    /**
     * 文件大小转化。
     *
     * @param filesize 文件大小
     * @return 字符串
     */
    public String translateFileSize(long filesize) {
        long kb = 1024;
        // 当文件大小小于kb不做转换处理
        if (filesize < kb) {
            return filesize + " Bytes";
        } else {
            String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
            long tmpsize = filesize * 1L;
            int index = 0;
            while (index < units.length - 1 && tmpsize >= kb) {
                tmpsize /= kb;
                ++index;
            }
            return tmpsize + " " + units[index];
        }
    }

    /**
     * 获取临时文件目录。
     *
     * @return 临时文件目录
     */
    public String getTempDir() {
        // SimpleDateFormat is not thread-safe, so a new one is built on each call rather than
        // shared.
        SimpleDateFormat df = new SimpleDateFormat(TEMP_TIME_PATTERN);
        // The daily folder name is the UTC date in yyyyMMdd form, so the folder changes at UTC
        // midnight, not local midnight.
        df.setTimeZone(TimeZoneUtils.TIME_ZONE_UTC);
        String tmpTime = df.format(new Date());
        return TEMP_DIR + File.separator + tmpTime;
    }

    /**
     * 获取临时文件目录。
     *
     * @param moduleName 模块名称
     * @return 临时文件目录
     */
    public String getTempDir(String moduleName) {
        return getTempDir() + File.separator + moduleName;
    }

    /**
     * 获取临时文件目录的Base。
     *
     * @return 临时文件目录的base
     */
    public String getBaseTempDir() {
        return getTempDir();
    }

    /**
     * 保存文件。
     *
     * @param in       输入流
     * @param fullPath 全称
     */
    public void saveFile(InputStream in, String fullPath) {
        if (null == fullPath || null == in) {
            return;
        }
        // The output stream is opened, creating parents and truncating the file, before the
        // directory check inside the block runs.
        try (FileOutputStream fos = FileUtils.openOutputStream(UsFileUtils.getFile(fullPath))) {
            File file = UsFileUtils.getFile(fullPath);
            if (!file.getParentFile().isDirectory()) {
                mkdirs(file.getParentFile().getCanonicalPath(), true);
            }
            int length = 0;
            byte[] tempbytes = new byte[BUFFER_SIZE];
            // Copying stops when read returns 0 or -1. An IOException is logged with the path and
            // rethrown as MateInfoRuntimeException; a partly written file may remain.
            while (0 < (length = in.read(tempbytes, 0, BUFFER_SIZE))) {
                fos.write(tempbytes, 0, length);
                fos.flush();
            }
        } catch (IOException e) {
            LOGGER.error("File: " + fullPath + " Save fail. io exception");
            throw new MateInfoRuntimeException("File save failed.", e);
        }
    }

    /**
     * 将字符内容写入文件
     *
     * @param fullPath 全称
     * @param content  写入的内容
     */
    public void writeContentToFile(String fullPath, String content) {
        // Content is always written as UTF-8. A null content throws NullPointerException, which is
        // not caught, unlike IOException.
        try (Writer fw = new OutputStreamWriter(FileUtils.openOutputStream(UsFileUtils.getFile(fullPath)),
                StandardCharsets.UTF_8)) {
            File file = UsFileUtils.getFile(fullPath);
            if (!file.getParentFile().isDirectory()) {
                FileUtils.forceMkdir(file.getParentFile());
            }
            fw.write(content, 0, content.length());
            fw.flush();
        } catch (IOException e) {
            LOGGER.error("write stream io exception", e);
            throw new MateInfoRuntimeException("Write content to file failed.", e);
        }
    }

    /**
     * 删除文件。
     */
    public boolean deleteFile(File file) {
        // Returns false instead of throwing on failure, and on a null file.
        return FileUtils.deleteQuietly(file);
    }

    /**
     * 移动文件到目的路径。
     *
     * @param src  源文件
     * @param dest 目的路径
     * @throws IOException 移动文件异常
     */
    public static void moveFile(File src, File dest) throws IOException {
        FileUtils.moveFile(src, dest);
    }

    /**
     * 文件转换为base64字符串文件
     *
     * @param file - 文件 {@link File} 对象
     * @return 对流数据进行base64编码后的字符串
     */
    public String convertFileToBase64(File file) {
        String fileName = file == null ? "null" : file.getName();
        if (file != null && file.isFile()) {
            FileInputStream inputFile = null;
            try {
                inputFile = UsFileUtils.getFileInputStream(file);
                // The buffer is sized from file.length() cast to int and filled by one read call,
                // which may return fewer bytes than the file holds. An empty file reads 0, not -1,
                // and so encodes to an empty string.
                byte[] buffer = new byte[(int) file.length()];
                int result = inputFile.read(buffer);
                if (result == -1) {
                    throw new MateInfoRuntimeException("Encode File to base64 failed.");
                }
                return Base64.encodeBase64String(buffer);
            } catch (Exception err) {
                throw new MateInfoRuntimeException("convertFile2Base64 failed, fileName = " + fileName, err);
            } finally {
                if (inputFile != null) {
                    try {
                        inputFile.close();
                    } catch (IOException e1) {
                        LOGGER.warn("close failed!", e1);
                    }
                }
            }
        } else {
            // A null file, a directory or a missing path all throw here, with "null" as the name
            // when the file is null.
            throw new RuntimeException("file not exist!, fileName = " + fileName);
        }
    }

    /**
     * 将base64编码文件转换为文件。
     *
     * @param base64Code - base64 编码的字符串
     * @param fileFullPath - 编码转换的文件路径
     */
    public void converBase64ToFile(String base64Code, String fileFullPath) {
        // Empty strings are rejected the same way as null.
        if (base64Code == null || fileFullPath == null || "".equals(base64Code) || "".equals(fileFullPath)) {
            throw new RuntimeException("base64code or file path is null!");
        }

        FileOutputStream out = null;
        try {
            // FileUtils.openOutputStream creates missing parent directories and overwrites an
            // existing file.
            out = FileUtils.openOutputStream(UsFileUtils.getFile(fileFullPath));
            byte[] buffer = Base64.decodeBase64(base64Code);
            out.write(buffer);
        } catch (Exception err) {
            throw new RuntimeException("convertFile2Base64 failed", err);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    LOGGER.warn("close failed!", e1);
                }
            }
        }
    }

    /**
     * 判断文件的编码格式。
     *
     * @param fileName 文件名
     * @return 文件编码
     */
    public Charset getEncoding(String fileName) {
        Charset code = StandardCharsets.UTF_8;
        try (FileInputStream fis = UsFileUtils.getFileInputStream(fileName)) {
            try (BufferedInputStream bis = new BufferedInputStream(fis)) {
                // 如果文件前两个字节为feff表示文件编码为utf-16be，为fffe则表示文本编码为utf-16le
                int firstTwoBytes = (int) ((bis.read() << 8) + bis.read());
                switch (firstTwoBytes) {
                    // Only the two UTF-16 byte-order marks are recognized. A UTF-8 BOM or any
                    // other content reports UTF-8.
                    case 0xfffe:
                        code = StandardCharsets.UTF_16LE;
                        break;
                    case 0xfeff:
                        code = StandardCharsets.UTF_16BE;
                        break;
                    default:
                        // 文本编码为utf-8
                        code = StandardCharsets.UTF_8;
                }
            }
        } catch (IOException e) {
            code = StandardCharsets.UTF_8;
        }
        return code;
    }

    /**
     * 从filePath加载属性文件。
     *
     * @param filePath 属性文件路径
     * @return 属性文件内容
     */
    public Properties getPropertiesFromFilePath(String filePath) {
        return PropertiesUtils.getPropertiesFromFilePath(filePath);
    }

    /**
     * 从classPath加载属性文件。
     *
     * @param filePath   文件路径。
     * @param toResource 类。
     * @return 属性文件对象。
     */
    public Properties getPropertiesFromClassPath(String filePath, Class<?> toResource) {
        return PropertiesUtils.getPropertiesFromClassPath(filePath, toResource);
    }

    /**
     * 从filePath加载属性文件，并获取key对应的value值。
     *
     * @param filePath 属性文件路径
     * @param key      key值
     * @return key值对应的value值
     */
    public String getPropertyValueFromFilePath(String filePath, String key) {
        return PropertiesUtils.getPropertyValueFromFilePath(filePath, key);
    }

    /**
     * 从CalssPath加载属性文件，并获取key对应的value值。
     *
     * @param classPath - 属性文件ClassPath
     * @param key - key值
     * @return key值对应的value值
     */
    public String getPropertyValueFromClassPath(String classPath, String key) {
        return PropertiesUtils.getPropertyValueFromClassPath(classPath, key);
    }

    /**
     * 关闭输入流。
     *
     * @param ins 输入流
     */
    public void closeInputStream(InputStream ins) {
        CloseFileUtils.closeInputStream(ins);
    }

    /**
     * 关闭输出流。
     *
     * @param out 输出流
     */
    public void closeOutPutStream(OutputStream out) {
        CloseFileUtils.closeOutPutStream(out);
    }

    /**
     * 关闭输出流。
     *
     * @param writer 输出流
     */
    public void closeWriter(Writer writer) {
        CloseFileUtils.closeWriter(writer);
    }

    /**
     * 关闭输入流。
     *
     * @param reader 输入流
     */
    public void closeReader(Reader reader) {
        CloseFileUtils.closeReader(reader);
    }

    /**
     * 判断文件名是否合法。
     *
     * @param  fileName 文件名
     * @return fileName是否合法
     */
    public boolean isValidFileName(String fileName) {
        return HWValidator.isValidFileName(fileName);
    }

    /**
     * 判断文件是否是压缩文件.
     *
     * @param fileType - 文件类型
     * @return 是否为压缩文件
     */
    @SuppressWarnings("MissingJavadocMethod")
    private static boolean isCompressedFile(String fileType) {
        // COMPRESSED_TYPE entries are all lowercase, so the input is lowered with Locale.ROOT to
        // keep the match independent of the default locale.
        return Arrays.asList(COMPRESSED_TYPE).contains(fileType.toLowerCase(Locale.ROOT));
    }
}
