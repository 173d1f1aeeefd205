/*
 * Validates entry names of uploaded archives against a target directory and ZipCheckParameter
 * limits, and manages temporary files used while checking content. checkFileName canonicalises the
 * target and the joined entry path, confirms the entry stays inside the target, then applies
 * length, depth, per-segment length and name-pattern checks in that order, throwing
 * MultipartCheckException at the first failure. saveAsFile writes a stream into the directory from
 * getValidateTempPath, whose result is cached in a static field after the first successful call,
 * and deleteFile removes such files.
 */
package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件校验工具类
 *
 */
public final class FileContentCheckUtil {

    /**
     * 用于校验文件名称的虚拟目标路径
     */
    public static final String VIRTURL_TARGET_PATH_FOR_CHECK_FILENAME = "/virtual/target/path/for/check/filename";

    private static final Logger LOG = LoggerFactory.getLogger(FileContentCheckUtil.class);

    private static final String NO_TEMPORARY_PATH_STR = "[WSF-CheckEngine] Failed to get temporary dir path.";

    private static final String EXCEPTION_FILE_CHECK_FAILED = "Checking file content failed.";

    private static final String TEMP_DIR1 = "temp";

    private static final String TEMP_DIR2 = "Temp";

    private static final String TMP_DIR1 = "tmp";

    private static final String TMP_DIR2 = "Tmp";

    private static final int BUFFER = 512;

    /**
     * Appended to temp file names so two saves in the same millisecond within this JVM still get
     * distinct names.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    /**
     * Filled lazily by getValidateTempPath and set back to null whenever validation fails, so a
     * later call starts over.
     */
    private static String validateTempPath;

    private FileContentCheckUtil() {
    }

    /**
     * 检查文件名称，包括路径的长度、深度和正则匹配
     *
     * @param entryName
     *            压缩文件中的文件名称
     * @param targetDir
     *            引用进程中指定的用于接收压缩文件的目录
     * @return 校验后的名称
     * @throws IOException
     *             获取文件路径异常
     * @throws MultipartCheckException
     *             文件校验失败异常
     */
    public static String checkFileName(String entryName, String targetDir) throws IOException, MultipartCheckException {
        // A fresh ZipCheckParameter has zero limits and null patterns, and each later check skips
        // a limit of zero or less and a null pattern, so this overload only enforces that the
        // entry stays under targetDir, treating it as a file.
        return checkFileName(entryName, false, targetDir, true, new ZipCheckParameter());
    }

    /**
     * 检查文件名称，包括路径的长度、深度和正则匹配
     *
     * @param entryName
     *            压缩文件中的文件名称
     * @param isDir
     *            是否为目录
     * @param targetDir
     *            目标路径
     * @param doTargetCheck
     *            是否需要校验目标路径
     * @param checkRules
     *            checkRules
     * @return 校验后的路径
     * @throws IOException
     *             IO异常
     * @throws MultipartCheckException
     *             校验异常
     */
    public static String checkFileName(String entryName, boolean isDir, String targetDir, boolean doTargetCheck,
            ZipCheckParameter checkRules) throws IOException, MultipartCheckException {
        // Backslashes become forward slashes before splitting, so "a\b/c.txt" yields segments a, b
        // and c.txt; split drops trailing empty strings, so a folder entry "a/b/" yields a and b.
        String entryNameCopy = entryName.replace('\\', '/');
        String[] directoryNames = entryNameCopy.split("/"); // NOSONAR
        String targetPath = FileUtils.getFile(targetDir).getCanonicalPath();
        // Built from the original entryName and canonicalised, which resolves ".." before the
        // containment check: with targetDir /data/out, entry "../etc/x" becomes /data/etc/x and
        // fails checkPathLimit when doTargetCheck is true.
        String filePath = FileUtils.getFile(targetDir, entryName).getCanonicalPath();
        checkPathLimit(targetPath, filePath, doTargetCheck);

        checkPathLength(checkRules.getMaxPathLen(), entryNameCopy);

        checkPathDepth(checkRules.getMaxPathDepth(), entryNameCopy);

        checkDirectoryNameLength(checkRules.getMaxFileNameLen(), directoryNames);

        checkNameValue(checkRules.getValidFolderName(), checkRules.getValidFileName(), directoryNames, isDir);
        return filePath;
    }

    /**
     * 统计字符串中子字符串个数
     *
     * @param str
     *            需要统计的字符串
     * @param sub
     *            子字符串
     * @return 子字符串在字符串中的个数
     */
    public static int countMatches(String str, String sub) {
        // Without the check on sub, an empty sub would match at every index while idx never
        // advances.
        if (EmptyUtils.isEmpty(str) || !EmptyUtils.hasLength(sub)) { // NOSONAR
            return 0;
        }
        int count = 0;
        int idx = 0;
        // Counts non-overlapping hits because the search resumes past the whole substring: "aaaa"
        // with "aa" gives 2, and "a/b/c" with "/" gives 2.
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }

    /**
     * 删除文件
     *
     * @param filePath
     *            文件路径
     */
    public static void deleteFile(String filePath) {
        File file = FileUtils.getFile(filePath);
        // Only an existing regular file is deleted; a missing path or a directory is ignored, and
        // a failed delete is logged rather than thrown.
        if (file.exists() && file.isFile() && !file.delete()) { // NOSONAR
            LOG.error("[WSF-CheckEngine] Failed to delete temp file.");
        }
    }

    /**
     * 获取用于校验文件名称的虚拟路径
     *
     * @return 虚拟路径
     */
    public static String getStartPath() {
        return VIRTURL_TARGET_PATH_FOR_CHECK_FILENAME;
    }

    /**
     * 获取校验用的临时目录路径，目录名须以tmp|Tmp|temp|Temp结尾
     *
     * @return 检查的临时路径
     * @throws MultipartCheckException
     *             多段校验异常
     */
    public static String getValidateTempPath() throws MultipartCheckException {
        // Only the first successful call resolves and validates java.io.tmpdir; later calls return
        // the cached canonical path without checking the directory again.
        if (validateTempPath == null) {
            String temp = System.getProperty("java.io.tmpdir");
            if (EmptyUtils.isEmpty(temp)) {
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path.;"
                        + " java.io.tmpdir is not defined, or empty.");
                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR);
            }
            File file = FileUtils.getFile(temp);
            try {
                validateTempPath = file.getCanonicalPath();
            } catch (IOException e) {
                validateTempPath = null;
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path.;"
                        + " java.io.tmpdir may set with wrong value.");
                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR, e); // NOSONAR
            }

            // The suffix test runs on the whole canonical path string, not on a complete directory
            // name: /var/tmp and /opt/mytemp both pass, /var/cache fails, and a path that is not
            // an existing directory fails regardless of its name.
            if (!file.isDirectory() || (!validateTempPath.endsWith(TEMP_DIR1) && !validateTempPath.endsWith(TEMP_DIR2)
                    && !validateTempPath.endsWith(TMP_DIR1) && !validateTempPath.endsWith(TMP_DIR2))) {
                validateTempPath = null;
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path."
                        + ", make sure java.io.tmpdir specified temp directory end with tmp|Tmp|temp|Temp name.");
                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR);
            }
        }
        return validateTempPath;
    }

    /**
     * 存储成校验用的临时文件
     *
     * @param inputStream
     *            文件内容的输入流
     * @return 临时文件路径
     * @throws MultipartCheckException
     *             检查异常
     */
    public static String saveAsFile(InputStream inputStream) throws MultipartCheckException {
        // The file sits directly in the validated temp directory and is named "tmp_", then epoch
        // milliseconds, then the counter value, such as tmp_<millis>_0 for the first save.
        File tempFile = FileUtils
                .getFile(getValidateTempPath() + File.separator + "tmp_" + System.currentTimeMillis() + "_"
                        + counter.getAndIncrement());
        try (FileOutputStream os = new FileOutputStream(tempFile)) { // NOSONAR
            int readCnt;
            byte[] readBuffer = new byte[BUFFER];
            // Copies in BUFFER-sized chunks of 512 bytes until read returns -1; the stream is read
            // to its end but not closed here, so it stays the caller's to close.
            while ((readCnt = inputStream.read(readBuffer)) != -1) {
                os.write(readBuffer, 0, readCnt);
            }
            return tempFile.getCanonicalPath();
        } catch (IOException e) {
            LOG.error("[WSF-CheckEngine] Failed to save the input stream.");
            throw new MultipartCheckException("Failed to save the input stream.", e);
        }
    }

    /**
     * 检查zip的目录路径
     *
     * @param targetPath
     *            指定的压缩文件的输出目录
     * @param filePath
     *            压缩文件中的文件路径
     * @param doTargetCheck
     *            是否需要检查目标路径
     * @throws MultipartCheckException
     *             校验异常
     */
    private static void checkPathLimit(String targetPath, String filePath, boolean doTargetCheck)
            throws MultipartCheckException {
        // 以分隔符结尾的前缀，避免同名前缀的兄弟目录通过校验
        String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
        // The equality test lets an entry that resolves to targetDir itself pass, and with
        // doTargetCheck false the containment test is skipped entirely.
        if (doTargetCheck && !filePath.equals(targetPath) && !filePath.startsWith(targetPrefix)) {
            LOG.error("[WSF-CheckEngine] File is outside extraction target directory.");
            throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
        }
    }

    /**
     * 检查路径长度
     *
     * @param maxPathLen
     *            允许的文件路径最大长度
     * @param entryName
     *            压缩文件中的目录路径
     * @throws MultipartCheckException
     *             校验异常
     */
    private static void checkPathLength(int maxPathLen, String entryName) throws MultipartCheckException {
        // Length is measured on the slash-normalised entry name, not on the canonical filePath, so
        // the target directory's own length never counts.
        if (maxPathLen > 0 && entryName.length() > maxPathLen) {
            LOG.error(
                    "[WSF-CheckEngine] File path is too long. The max path length is: {}.", // NOSONAR
                    maxPathLen);
            throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
        }
    }

    /**
     * 检查路径深度
     *
     * @param maxPathDepth
     *            允许的文件路径深度
     * @param entryName
     *            压缩文件中的目录路径
     * @throws MultipartCheckException
     *             校验异常
     */
    private static void checkPathDepth(int maxPathDepth, String entryName) throws MultipartCheckException {
        // Depth is the number of slashes, so "a/b/c.txt" has depth 2 and passes a limit of 2 but
        // fails a limit of 1; a folder entry "a/b/" also counts 2 because its trailing slash is
        // included.
        if (maxPathDepth > 0 && countMatches(entryName, "/") > maxPathDepth) {
            LOG.error("[WSF-CheckEngine] File path is too deep. The max path depth is: {}.", maxPathDepth);
            throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
        }
    }

    /**
     * 检查目录名称长度
     *
     * @param maxFileNameLen
     *            允许的最大文件名长度
     * @param directoryNames
     *            当前路径下的目录名
     * @throws MultipartCheckException
     *             校验异常
     */
    private static void checkDirectoryNameLength(int maxFileNameLen, String[] directoryNames)
            throws MultipartCheckException {
        if (maxFileNameLen <= 0) {
            return;
        }
        // Every segment is checked, including the final file or folder name; empty segments from
        // doubled or leading slashes have length 0 and always pass.
        for (String directoryName : directoryNames) {
            if (directoryName.length() > maxFileNameLen) {
                LOG.error(
                        "[WSF-CheckEngine] File/Folder name is too long." // NOSONAR
                                + " The max length for file/folder name is: {}.",
                        maxFileNameLen);
                throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
            }
        }
    }

    /**
     * 检查文件名称是否符合规范
     *
     * @param zippedValidFolderName
     *            用于校验文件夹名称的正则表达式
     * @param zippedValidFileName
     *            用于校验文件名称的正则表达式
     * @param directoryNames
     *            目录名称
     * @param isDir
     *            是否文件夹
     * @throws MultipartCheckException
     *             文件名称或者路径校验失败
     */
    private static void checkNameValue(Pattern zippedValidFolderName, Pattern zippedValidFileName,
            String[] directoryNames, boolean isDir) throws MultipartCheckException {
        // The last segment is the name being validated, so for folder entry "a/b/" it is "b";
        // matches() requires the whole segment to fit the pattern, not just part of it.
        String fileName = directoryNames[directoryNames.length - 1];
        // Only one of the two patterns applies per call, chosen by isDir, and a null pattern
        // places no restriction on the name.
        if (!isDir && (zippedValidFileName != null && !zippedValidFileName.matcher(fileName).matches())) {
            LOG.error(
                    "[WSF-CheckEngine] File name is not match." // NOSONAR
                            + " The valid file name pattern is: {}.",
                    zippedValidFileName);
            throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
        }
        if (isDir && (zippedValidFolderName != null && !zippedValidFolderName.matcher(fileName).matches())) {
            LOG.error(
                    "[WSF-CheckEngine] Folder name is not matched. The valid folder name pattern is: {}.", // NOSONAR
                    zippedValidFolderName);
            throw new MultipartCheckException(EXCEPTION_FILE_CHECK_FAILED);
        }
    }
}
