/*
 * Compresses a file or folder into a zip with zip4j, optionally with a password, and extracts
 * archives given either as a path or as a stream. Stream input is first copied to a fixed-name
 * file inside a new UUID temp directory, then extracted, and that directory is removed afterwards.
 * Before extraction each archive must pass UsFileUtils.checkFile with a size limit. Each entry
 * name is also resolved against the target with isInsideDirectory, and a name that points outside
 * it aborts the run. Extraction from a path also picks UTF-8 or GBK for entry names.
 */
package com.huawei.mateinfo.sdk.security.file.util;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.common.log.logger.Logger;
import com.huawei.mateinfo.sdk.security.SecurityUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.file.config.FileCheckConfigAccessorFactory;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 压缩工具类，用于压缩文件或者解压缩文件，并且文件名称的输入中不能包含跳转路径.<br>
 */
public final class ZipUtils {

    private static final Logger LOGGER = Logger.getLogger(ZipUtils.class);

    private static final String ZIP_FILE_SUFFIX = ".zip";

    private static final int UNZIP_BUFFER_SIZE = 4096;

    /**
     * This is int arithmetic: 1024 * 1024 * 1000 = 1,048,576,000 bytes, which is below
     * Integer.MAX_VALUE, so it does not overflow before being widened to long.
     */
    private static final long UNZIP_TOTAL_LIMIT_SIZE = 1024 * 1024 * 1000;

    /**
     * This is the fixed name of the copied archive inside each UUID temp directory.
     * saveToTempFile, unzip(InputStream, String) and unzipInputStream each rebuild the path as
     * directory + separator + this name.
     */
    private static final String BOGUS_UNZIP_FILE_NAME = "bogus.zip";

    private static final String US_CHECK_TYPE = "zip";

    /**
     * UsFileUtils.checkFile returns a string, and only an exact match with this value lets
     * extraction continue.
     */
    private static final String US_FILE_CHECK_OK = "0";

    /**
     * 默认文件压缩，目标文件位于源文件同层目录，文件后缀名为.zip<br>
     * 
     * @param srcFilePath 待压缩的源文件路径
     * @param zipFilePath 压缩zip文件路径
     */
    public static void zip(String srcFilePath, String zipFilePath) {
        // A null suffix falls back to ".zip", and a null password leaves the entries unencrypted.
        zip(srcFilePath, zipFilePath, null, null, true);
    }

    /**
     * 默认文件压缩，目标文件位于源文件同层目录，文件自定义后缀名<br>
     * 
     * @param srcFilePath 待压缩的源文件路径
     * @param zipFilePath 压缩zip文件路径
     * @param zipSuffix zip后缀名
     */
    public static void zip(String srcFilePath, String zipFilePath, String zipSuffix) {
        zip(srcFilePath, zipFilePath, zipSuffix, null, true);
    }



    /**
     * 默认文件压缩，目标文件位于源文件同层目录，文件后缀名zip，自定义是否包含源文件结构<br>
     * 
     * @param srcFilePath 待压缩的源文件路径
     * @param zipFilePath 压缩zip文件路径
     * @param includeRootFolder true 表示压缩结果.zip中带有源文件结构，否则反之
     */
    public static void zip(String srcFilePath, String zipFilePath, boolean includeRootFolder) {
        zip(srcFilePath, zipFilePath, null, null, includeRootFolder);
    }

    /**
     * 默认文件压缩，目标文件位于源文件同层目录，文件自定义后缀名,自定义是否包含源文件结构<br>
     * 
     * @param srcFilePath 待压缩的源文件路径
     * @param zipFilePath 压缩zip文件路径
     * @param zipSuffix zip后缀名
     * @param includeRootFolder true 表示压缩结果.zip中带有源文件结构，否则反之
     */
    public static void zip(String srcFilePath, String zipFilePath, String zipSuffix, boolean includeRootFolder) {
        zip(srcFilePath, zipFilePath, zipSuffix, null, includeRootFolder);
    }

    /**
     * 压缩操作，对原始文件进行zip操作，并在指定的目标位置生成相对应的zip文件。<br>
     * <p>
     * 1、当目标路径zipFilePath和zip后缀zipSuffix都为null，则在原始文件路径的同层级目录下创建zip格式的文件与其相对应。<br>
     * 2、当目标路径zipFilePath不为null但zip后缀zipSuffix为null，则为目标文件添加zip默认后缀。 <br>
     * 3、当目标路径zipFilePath和zip后缀zipSuffix都不为null，按照前2种情况处理：<br>
     * 4、当目标路径后缀zipSuffix为null，则为目标文件添加zip默认后缀。<br>
     * 5、当目标路径zipFilePath为null，zip后缀zipSuffix不为null，则在原始文件路径的同层级目录下生成zip后缀相对应的文件。<br>
     * 
     * @param srcFilePath 待压缩的源文件路径
     * @param zipFilePath 压缩zip文件路径
     * @param zipSuffix zip后缀名
     * @param includeRootFolder true 表示压缩结果.zip中带有源文件结构，否则反之
     */
    public static void zip(String srcFilePath, String zipFilePath, String zipSuffix, String password,
            boolean includeRootFolder) {
        // check available disk space
        FileSystemUtils.checkSpaceAvailable();

        // An empty or null suffix becomes ".zip" before it is used both to build the target path
        // and to decide which directory to create.
        String zipSuffixActual = StringUtils.isEmpty(zipSuffix) ? ZIP_FILE_SUFFIX : zipSuffix;
        String desFilePath = transferZipFilePath(srcFilePath, zipFilePath, zipSuffixActual);

        // 创建目标文件所在的目录
        createDirectory(desFilePath, zipSuffixActual);

        // With includeRootFolder true, addFolder stores entries under the source folder's own
        // name, for example "docs/a.txt"; with false the entries start at "a.txt".
        ZipParameters parameters = new ZipParameters();
        parameters.setIncludeRootFolder(includeRootFolder);
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);

        ZipFile desFile = new ZipFile(desFilePath);
        // A non-empty password switches to ZIP_STANDARD encryption. The ZipFile must be rebuilt
        // with the password characters, because the instance created just above has none.
        if (!StringUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            desFile = new ZipFile(desFilePath, password.toCharArray());
        }

        try {
            final File srcFile = CubeFileUtils.INSTANCE.getFile(srcFilePath);
            if (srcFile.isDirectory()) {
                desFile.addFolder(srcFile, parameters);
            } else {
                desFile.addFile(srcFile, parameters);
            }
        } catch (ZipException e) {
            LOGGER.error("Failed to zip file from source path [{}] to destination path [{}]", srcFilePath, desFilePath,
                    e);

            throw new MateInfoRuntimeException("Failed to zip file. ", e);
        }
    }
    
    /**
     * 解压操作，将原始文件按照指定路径进行解压处理。
     * 
     * @param zipFileStream 待解压的源文件stream
     * @param tarDirPath 解压目标文件夹
     */
    public static void unzip(InputStream zipFileStream, final String tarDirPath) {
        // Ensures the directory ends in a separator so entry names can be appended directly, for
        // example "out" becomes "out/".
        final String tarDirectory = tarDirPath + (tarDirPath.endsWith(File.separator) ? "" : File.separator);
        if (!CubeFileUtils.INSTANCE.mkdirs(tarDirectory, true)) {
            LOGGER.error("Failed to create target directory, stop unzip...");
            return;
        }

        final String path = saveToTempFile(zipFileStream);

        try {
            // Delegates to the path-based unzip, which runs the file check, the charset guess and
            // the entry-escape checks on the temp copy.
            unzip(path + File.separator + BOGUS_UNZIP_FILE_NAME, tarDirectory);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to unzip file into directory: " + tarDirPath, e);
        } finally {
            // path is the UUID temp directory, not the archive file. Because this runs in finally,
            // the copy is deleted whether extraction succeeds or throws.
            CubeFileUtils.INSTANCE.deleteFile(SecurityUtils.INSTANCE.FILE.getFile(path));
        }
    }

    /**
     * 解压操作，将原始文件按照指定路径进行解压处理。
     * 
     * @param zipFileStream 待解压的源文件stream
     * @param tarDirPath 解压目标文件夹
     */
    public static void unzipInputStream(InputStream zipFileStream, final String tarDirPath) {
        final String tarDirectory = tarDirPath + (tarDirPath.endsWith(File.separator) ? "" : File.separator);
        if (!CubeFileUtils.INSTANCE.mkdirs(tarDirectory, true)) {
            LOGGER.error("Failed to create target directory, stop unzip...");
            return;
        }
        final byte[] readBuffer = new byte[UNZIP_BUFFER_SIZE];

        final String path = saveToTempFile(zipFileStream);

        // 安全检查,使用usfile检测为false,不做安全检测
        final String fileCheckResult;
        // The configuration flag selects which checkFile overload is called. Either way the result
        // must equal US_FILE_CHECK_OK.
        if (FileCheckConfigAccessorFactory.getInstance().isCheckCsvInject()) {
            fileCheckResult = UsFileUtils.checkFile(path + File.separator + BOGUS_UNZIP_FILE_NAME, US_CHECK_TYPE,
                    UNZIP_TOTAL_LIMIT_SIZE, false, "");
        } else {
            fileCheckResult = UsFileUtils.checkFile(path + File.separator + BOGUS_UNZIP_FILE_NAME, null, US_CHECK_TYPE,
                    US_CHECK_TYPE, UNZIP_TOTAL_LIMIT_SIZE, null, "off", false, "");
        }
        // A failed check deletes the whole temp directory before throwing, so rejected input
        // leaves no copy behind.
        if (!StringUtils.equals(fileCheckResult, US_FILE_CHECK_OK)) {
            FileUtils.deleteQuietly(CubeFileUtils.INSTANCE.getFile(path));
            throw new IllegalStateException("Invalid zip file " + path + ", please check it...");
        }

        final File file = CubeFileUtils.INSTANCE.getFile(path + File.separator + BOGUS_UNZIP_FILE_NAME);
        final File tarDirFile = CubeFileUtils.INSTANCE.getFile(tarDirectory);

        try (ZipInputStream zipInputStream = new ZipInputStream(UsFileUtils.getFileInputStream(file))) {
            LocalFileHeader localFileHeader;
            while ((localFileHeader = zipInputStream.getNextEntry()) != null) {
                // tarDirectory already ends in a separator, so the raw entry name is appended
                // as-is. A name such as "../x" is only caught by the canonical-path check that
                // follows.
                File extractedFile = CubeFileUtils.INSTANCE.getFile(tarDirectory + localFileHeader.getFileName());
                if (!isInsideDirectory(tarDirFile, extractedFile)) {
                    throw new IllegalStateException("Invalid zip entry " + localFileHeader.getFileName()
                            + ", please check it...");
                }
                // Files that already exist are skipped rather than overwritten, and their bytes in
                // the stream are passed over when getNextEntry moves on.
                if (extractedFile.exists()) {
                    continue;
                }
                writeToFile(localFileHeader, readBuffer, zipInputStream, extractedFile);
            }
        } catch (IOException e) {
            throw new MateInfoRuntimeException("Failed to unzip file into directory: " + tarDirPath, e);
        } finally {
            // Removes the temp directory that holds the archive copy. If that deletion fails, the
            // archive file is at least scheduled for deletion when the JVM exits.
            final File fileDir = file.getParentFile();
            if (!FileUtils.deleteQuietly(fileDir)) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * 解压操作，将输入流保存到文件中
     * 
     * @param zipFileStream 待解压的源文件stream
     */
    private static String saveToTempFile(InputStream zipFileStream) {
        // A random UUID gives each call its own directory under the base temp dir, so concurrent
        // stream extractions do not overwrite each other's fixed-name archive file.
        final String path = SecurityUtils.INSTANCE.FILE.getCanonicalPath(
                CubeFileUtils.INSTANCE.getBaseTempDir() + File.separator + UUID.randomUUID().toString());
        SecurityUtils.INSTANCE.FILE.mkdirs(path, true);
        try {
            CubeFileUtils.INSTANCE.saveFile(zipFileStream, path + File.separator + BOGUS_UNZIP_FILE_NAME);
        } catch (MateInfoRuntimeException e) {
            // If saving fails, the half-created temp directory is removed before the exception is
            // rethrown, so the caller never receives a path.
            FileUtils.deleteQuietly(CubeFileUtils.INSTANCE.getFile(path));
            throw e;
        }
        return path;
    }

    /**
     * 解压操作，将流写到文件中
     */
    private static void writeToFile(LocalFileHeader localFileHeader, byte[] readBuffer, ZipInputStream zipInputStream,
            File extractedFile) throws IOException {
        // Directory entries only create the directory. File entries first make sure the parent
        // exists, because archives may list a file before, or without, its directory entry.
        if (localFileHeader.isDirectory()) {
            CubeFileUtils.INSTANCE.mkdirs(extractedFile.getCanonicalPath(), true);
        } else {
            if (!extractedFile.getParentFile().exists() && !extractedFile.getParentFile().mkdirs()) {
                LOGGER.error("Failed to mkdir file for ParentFile ...");
            }
            try (OutputStream outputStream = CubeFileUtils.INSTANCE.getFileOutputStream(extractedFile)) {
                int readLen;
                // zip4j's ZipInputStream returns -1 at the end of the current entry, not the end
                // of the archive, so this loop copies exactly one entry. The caller shares one
                // buffer across all entries.
                while ((readLen = zipInputStream.read(readBuffer)) != -1) {
                    outputStream.write(readBuffer, 0, readLen);
                }
            }
        }
    }

    /**
     * 解压操作，将原始文件按照指定路径进行解压处理。
     * 
     * @param zipFilePath 待解压的源文件路径
     * @param tarFilePath 解压目标文件夹
     */
    public static void unzip(String zipFilePath, String tarFilePath) {
        unzip(zipFilePath, tarFilePath, null);
    }

    /**
     * 解压操作，将原始文件按照指定路径进行解压处理。
     * 
     * @param zipFilePath 待解压的源文件路径
     * @param tarFilePath 解压目标文件夹
     */
    public static void unzip(String zipFilePath, String tarFilePath, String password) {
        try {
            // Takes the text after the last dot as the type, for example "/tmp/a.zip" gives "zip".
            // With no dot, lastIndexOf gives -1, so the whole path is used.
            String zipType = zipFilePath.substring(zipFilePath.lastIndexOf(".") + 1);
            // 安全检查,使用usfile检测为false,不做安全检测
            final String fileCheckResult;
            // getEncoding reopens the archive and scans every header each time it is called. Here
            // and at the setCharset call below it runs once per call site.
            if (FileCheckConfigAccessorFactory.getInstance().isCheckCsvInject()) {
                fileCheckResult = UsFileUtils.checkFile(zipFilePath, null, zipType, zipType, UNZIP_TOTAL_LIMIT_SIZE,
                        Charset.forName(getEncoding(zipFilePath)), false, "");
            } else {
                fileCheckResult = UsFileUtils.checkFile(zipFilePath, null, zipType, zipType, UNZIP_TOTAL_LIMIT_SIZE,
                        Charset.forName(getEncoding(zipFilePath)), "off", false, "");
            }
            if (!StringUtils.equals(fileCheckResult, US_FILE_CHECK_OK)) {
                throw new IllegalStateException("Invalid zip file " + zipFilePath + ", please check it...");
            }

            ZipFile zipFile = new ZipFile(CubeFileUtils.INSTANCE.getFile(zipFilePath));
            // The charset decides how entry names without the Unicode extra field are decoded.
            // Without it, GBK-named archives would yield names full of replacement characters.
            zipFile.setCharset(Charset.forName(getEncoding(zipFilePath)));
            if (!zipFile.isValidZipFile()) {
                throw new MateInfoRuntimeException("Invalid zip file " + zipFilePath + ", please check it...");
            }

            File tarFile = CubeFileUtils.INSTANCE.getFile(tarFilePath);
            if (!tarFile.exists()) {
                boolean success = tarFile.mkdir();
                if (!success) {
                    LOGGER.error("targetFile create failed:" + tarFile);
                }
            }

            // The archive is reopened with the password for encrypted archives, so password must
            // be non-null here or toCharArray throws NullPointerException.
            if (zipFile.isEncrypted()) {
                zipFile = new ZipFile(CubeFileUtils.INSTANCE.getFile(zipFilePath), password.toCharArray());
            }

            List<FileHeader> headerList = zipFile.getFileHeaders();
            for (FileHeader fileHeader : headerList) {
                // The name from the Unicode path extra field, when present, takes priority over
                // the header name. Both the escape check and the extracted file name use this
                // value.
                String newFileName = getFileNameFromExtraData(fileHeader);
                File entryFile = CubeFileUtils.INSTANCE.getFile(tarFilePath + File.separator + newFileName);
                if (!isInsideDirectory(tarFile, entryFile)) {
                    throw new IllegalStateException("Invalid zip entry " + newFileName + ", please check it...");
                }
                if (!fileHeader.isDirectory()) {
                    // The third argument makes zip4j write the entry under newFileName instead of
                    // the name stored in the header.
                    zipFile.extractFile(fileHeader, tarFilePath, newFileName);
                } else {
                    CubeFileUtils.INSTANCE.mkdirs(tarFilePath + File.separator + newFileName, false);
                }
            }
        } catch (ZipException e) {
            LOGGER.error("Failed to unzip zip file [{}]. ", zipFilePath, e);

            throw new MateInfoRuntimeException("Failed to unzip zip file. ", e);
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. The separator is appended so that a base of "/data/out" does not accept
     * "/data/out2/x". An IOException counts as outside, which makes the caller reject the entry.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * In the 0x7075 field, byte 0 is a version and bytes 1 to 4 are a CRC32, followed by the UTF-8
     * name. For 12 bytes of data, get() leaves 11 remaining, so the name is the 7 bytes starting
     * at offset 5. The assert only runs when assertions are enabled.
     */
    private static String getFileNameFromExtraData(FileHeader fileHeader) {
        // Info-ZIP Unicode Path extra field
        long ExtendType = 0x7075L;
        List<ExtraDataRecord> extraDataRecords = fileHeader.getExtraDataRecords();

        if (!CollectionUtils.isEmpty(extraDataRecords)) {
            for (ExtraDataRecord extraDataRecord : extraDataRecords) {

                if (extraDataRecord.getHeader() == ExtendType) {
                    byte[] bytes = extraDataRecord.getData();
                    ByteBuffer buffer = ByteBuffer.wrap(bytes);
                    byte version = buffer.get();
                    assert version == 1;
                    return new String(bytes, /* 字节版本( 1 byte)+ CRC32值( 4 byte) */ 1 + 4, buffer.remaining() - 4,
                            StandardCharsets.UTF_8);
                }
            }
        }

        return fileHeader.getFileName();
    }

    /**
     * 封装目标zip文件的名称，如果没有指定则在源文件的同层创建同名zip文件
     *
     * @param srcFilePath 源文件路径
     * @param zipFilePath 目标文件路径
     * @param zipSuffix zip文件后缀名
     * @return 封装好的zip文件路径
     */
    private static String transferZipFilePath(String srcFilePath, String zipFilePath, String zipSuffix) {
        StringBuilder sb = new StringBuilder();
        final File srcFile = CubeFileUtils.INSTANCE.getFile(srcFilePath);
        String sourceFileName = srcFile.getName();
        // 源文件尾缀名不为空，则去掉文件尾缀名
        sourceFileName = sourceFileName.substring(0,
                sourceFileName.contains(".") ? sourceFileName.lastIndexOf(".") : sourceFileName.length());

        String sourceFileDire = srcFile.getParent();

        if (StringUtils.isEmpty(zipFilePath)) {
            sb.append(sourceFileDire);
            sb.append(File.separator);
            sb.append(sourceFileName);
            sb.append(zipSuffix);
        } else {
            sb.append(zipFilePath);
            if (!zipFilePath.endsWith(zipSuffix)) {
                sb.append(sourceFileName);
                sb.append(zipSuffix);
            }
        }
        return sb.toString();
    }

    /**
     * 创建zip文件所在的目录
     *
     * @param filePath 源文件路径
     */
    private static void createDirectory(String filePath, String zipSuffix) {
        // A bare name such as "x.zip" is written in the working directory and needs no directory.
        // For "/out/x.zip", the text before the last separator, "/out", is created. A path not
        // ending in the suffix is created as a directory in full.
        if (filePath.endsWith(zipSuffix) && !filePath.contains(File.separator)) {
            return;
        }
        final File fileDir = CubeFileUtils.INSTANCE.getFile(
                filePath.endsWith(zipSuffix) ? filePath.substring(0, filePath.lastIndexOf(File.separator)) : filePath);
        // The warning is logged both when the directory already exists and when mkdirs fails, and
        // in neither case is the zip stopped.
        if (fileDir.exists() || !fileDir.mkdirs()) {
            LOGGER.warn("Failed to or there is no need to create directory for path {}, go ahead..." + filePath);
        }
    }

    /*
     * 根据文件名来判断编码 UTF-8 or GBK
     */
    private static String getEncoding(String path) {
        // Entry names are read as UTF-8 first. If any name contains U+FFFD, the replacement
        // character that decoding produces for invalid byte sequences, GBK is returned instead. If
        // reading the headers fails, UTF-8 is kept.
        String encoding = "UTF-8";
        try {
            ZipFile zipFile = new ZipFile(path);
            zipFile.setCharset(Charset.forName(encoding));
            List<FileHeader> list = zipFile.getFileHeaders();
            for (int i = 0; i < list.size(); i++) {
                FileHeader fileHeader = list.get(i);
                String fileName = fileHeader.getFileName();
                boolean lalal = isGarbledCharacter(fileName);
                if (lalal) {
                    encoding = "GBK";
                    break;
                }
            }
        } catch (UnsupportedCharsetException | ZipException e) {
            LOGGER.error("Failed to get encoding path", e);
        }
        return encoding;
    }

    /*
     * 根据文件名判断是否为乱码
     */
    private static boolean isGarbledCharacter(String fileName) {
        char[] ch = fileName.toCharArray();
        for (int i = 0; i < fileName.length(); i++) {
            char c = ch[i];
            // 65533 is U+FFFD, the Unicode replacement character, so a single occurrence anywhere
            // in the name counts as garbled.
            if ((int) c == 65533) {
                return true;
            }
        }
        return false;
    }

}
