package com.huawei.us.common.file;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.us.common.string.UsStringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Safe file access and file checks.
 * Access: every path goes through {@link UsFileLiteUtils#isSecurityFileName(String)}, so no "..".
 * Checks return a code string: {@value #CHECK_OK} passed, {@value #CHECK_INVALID_PATH} bad path or missing
 * file, {@value #CHECK_TYPE_FAILED} extension or file header does not match the type, {@value #CHECK_OVER_SIZE}
 * over the size limit, {@value #CHECK_CONTENT_FAILED} unsafe content (zip bomb, XXE, CSV formula),
 * {@value #CHECK_ERROR} the check itself failed.
 */
public final class UsFileUtils {
    /**
     * The file passed every check.
     */
    public static final String CHECK_OK = "0";

    /**
     * The path climbs out with "..", leaves the parent folder, or the file does not exist.
     */
    public static final String CHECK_INVALID_PATH = "1";

    /**
     * The extension or file header does not match the type.
     */
    public static final String CHECK_TYPE_FAILED = "2";

    /**
     * The file is larger than allowed.
     */
    public static final String CHECK_OVER_SIZE = "3";

    /**
     * The content is unsafe.
     */
    public static final String CHECK_CONTENT_FAILED = "4";

    /**
     * The check could not run (read error, check rules not loaded).
     */
    public static final String CHECK_ERROR = "5";

    /**
     * Entry of the excepts argument that lets a missing file pass.
     */
    public static final String EXCEPT_NOT_EXIST = "NotExist";

    private static final Logger LOGGER = LoggerFactory.getLogger(UsFileUtils.class);

    /**
     * Key of the engine threshold for the total unpacked size of an archive, counted in MB.
     */
    private static final String ZIP_TOTAL_SIZE = "zipBombThresholdTotalSize";

    private static final long MB = 1024L * 1024L;

    private static final String CSV = "csv";

    /**
     * A CSV cell that a spreadsheet would run as a formula.
     */
    private static final Pattern CSV_FORMULA = Pattern.compile("^[\"']?[=+\\-@\\t\\r].*");

    /**
     * Concurrent map, because setFileHeader may run while checks read it. Keys are lower case.
     */
    private static final Map<String, String[]> FILE_HEADERS = new ConcurrentHashMap<>();

    /**
     * Keys are lower-case types. XML goes through the engine but is not treated as an archive for
     * size limits.
     */
    private static final Map<String, CheckTypeEnum> CONTENT_TYPES = Map.of("zip", CheckTypeEnum.ZIP, "jar",
        CheckTypeEnum.ZIP, "war", CheckTypeEnum.ZIP, "whl", CheckTypeEnum.ZIP, "rar", CheckTypeEnum.RAR, "tar",
        CheckTypeEnum.TAR, "tar.gz", CheckTypeEnum.TARGZ, "tgz", CheckTypeEnum.TARGZ, "xml", CheckTypeEnum.XML);

    private UsFileUtils() {
    }

    /**
     * Normalizes a path to Unicode form NFKC.
     *
     * @param path the path
     * @return the normalized path
     */
    public static String normalizeString(String path) {
        return UsStringUtils.normalizeString(path);
    }

    /**
     * Creates a File for a safe path.
     *
     * @param path the path
     * @return the file
     * @throws IllegalArgumentException if the path is empty or holds ".."
     */
    public static File getFile(String path) {
        return UsFileLiteUtils.getFile(path);
    }

    /**
     * Creates a File for a safe parent and child path.
     *
     * @param parent the parent folder
     * @param child the path inside it
     * @return the file
     * @throws IllegalArgumentException if a path is empty or holds ".."
     */
    public static File getFile(String parent, String child) {
        // Both parts are checked, and the child's normalized path is resolved under the normalized
        // parent.
        return new File(getFile(parent), getFile(child).getPath());
    }

    /**
     * Creates a File for a safe child path in a folder.
     *
     * @param parent the parent folder
     * @param child the path inside it
     * @return the file
     * @throws IllegalArgumentException if the child path is empty or holds ".."
     */
    public static File getFile(File parent, String child) {
        // Only the child is checked. The parent File is used as given.
        return new File(parent, getFile(child).getPath());
    }

    /**
     * Creates a File for a file URI with a safe path.
     *
     * @param uri the file URI
     * @return the file
     * @throws IllegalArgumentException if the path holds ".." or the URI is no file URI
     */
    public static File getFile(URI uri) {
        // The result is dropped, because the call only runs the path check. An opaque URI has a
        // null path and fails it too.
        getFile(uri.getPath());
        // Throws IllegalArgumentException for a URI that is not a file URI.
        return new File(uri);
    }

    /**
     * Opens a file of a safe path for reading.
     *
     * @param path the path
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileInputStream getFileInputStream(String path) throws FileNotFoundException {
        return new FileInputStream(getFile(path));
    }

    /**
     * Opens a file of a safe path for reading.
     *
     * @param file the file
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        // The File's path string goes through the same check as a String path.
        return new FileInputStream(checked(file));
    }

    /**
     * Opens a file of a safe path for writing, replacing its content.
     *
     * @param path the path
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileOutputStream getFileOutputStream(String path) throws FileNotFoundException {
        return getFileOutputStream(path, false);
    }

    /**
     * Opens a file of a safe path for writing.
     *
     * @param path the path
     * @param append true to write after the present content
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileOutputStream getFileOutputStream(String path, boolean append) throws FileNotFoundException {
        return new FileOutputStream(getFile(path), append);
    }

    /**
     * Opens a file of a safe path for writing, replacing its content.
     *
     * @param file the file
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return getFileOutputStream(file, false);
    }

    /**
     * Opens a file of a safe path for writing.
     *
     * @param file the file
     * @param append true to write after the present content
     * @return the stream
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileOutputStream getFileOutputStream(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStream(checked(file), append);
    }

    /**
     * Opens a file of a safe path for reading text.
     *
     * @param path the path
     * @return the reader
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileReader getFileReader(String path) throws FileNotFoundException {
        return new FileReader(getFile(path));
    }

    /**
     * Opens a file of a safe path for reading text.
     *
     * @param file the file
     * @return the reader
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static FileReader getFileReader(File file) throws FileNotFoundException {
        return new FileReader(checked(file));
    }

    /**
     * Opens a file of a safe path for writing text, replacing its content.
     *
     * @param path the path
     * @return the writer
     * @throws IOException if the file cannot be opened
     */
    public static FileWriter getFileWriter(String path) throws IOException {
        return getFileWriter(path, false);
    }

    /**
     * Opens a file of a safe path for writing text.
     *
     * @param path the path
     * @param append true to write after the present content
     * @return the writer
     * @throws IOException if the file cannot be opened
     */
    public static FileWriter getFileWriter(String path, boolean append) throws IOException {
        return new FileWriter(getFile(path), append);
    }

    /**
     * Opens a file of a safe path for writing text, replacing its content.
     *
     * @param file the file
     * @return the writer
     * @throws IOException if the file cannot be opened
     */
    public static FileWriter getFileWriter(File file) throws IOException {
        return getFileWriter(file, false);
    }

    /**
     * Opens a file of a safe path for writing text.
     *
     * @param file the file
     * @param append true to write after the present content
     * @return the writer
     * @throws IOException if the file cannot be opened
     */
    public static FileWriter getFileWriter(File file, boolean append) throws IOException {
        return new FileWriter(checked(file), append);
    }

    /**
     * Wraps a writer in a PrintWriter.
     *
     * @param writer the writer
     * @param autoFlush true to flush at each println
     * @return the print writer
     */
    public static PrintWriter getPrintWriter(Writer writer, boolean autoFlush) {
        // No path check here, because the writer is already open.
        return new PrintWriter(writer, autoFlush);
    }

    /**
     * Registers the file headers (magic numbers) a type may start with; the file checks then refuse a file
     * of that type that starts otherwise.
     *
     * @param type the type, e.g. "png"
     * @param hexMagicList comma-separated hex prefixes, e.g. "89504e47,ffd8ffe0"
     */
    public static void setFileHeader(String type, String hexMagicList) {
        // A null list gives no headers. Entries are trimmed, lower-cased and blanks dropped: "
        // 89504E47, ,ffd8" gives [89504e47, ffd8].
        String[] headers = Arrays.stream(StringUtils.split(StringUtils.defaultString(hexMagicList), ','))
            .map(h -> h.trim().toLowerCase(Locale.ROOT)).filter(StringUtils::isNotEmpty).toArray(String[]::new);
        // The type must not be null. Keys are lower case to match the lookup in checkContent. An
        // empty list makes every header pass.
        FILE_HEADERS.put(type.toLowerCase(Locale.ROOT), headers);
    }

    /**
     * Checks a file of the given type, see
     * {@link #checkFile(String, String, String, String, long, long, Charset, String, boolean, String...)}.
     *
     * @param fileName the file
     * @param type type, used as extension and content type
     * @param size size limit (for archives: of the unpacked content)
     * @param deleteOnFail true to delete a file that fails
     * @param excepts checks to skip
     * @return the check code
     */
    public static String checkFile(String fileName, String type, long size, boolean deleteOnFail,
        String... excepts) {
        // No parent folder, no archive file size limit, and the CSV formula check stays on.
        return checkFile(fileName, null, type, type, size, 0, null, null, deleteOnFail, excepts);
    }

    /**
     * Checks a file of the given type, see
     * {@link #checkFile(String, String, String, String, long, long, Charset, String, boolean, String...)}.
     *
     * @param fileName the file
     * @param type type, used as extension and content type
     * @param size size limit (for archives: of the unpacked content)
     * @param charset charset of text content, null for UTF-8
     * @param excepts checks to skip
     * @return the check code
     */
    public static String checkFile(String fileName, String type, long size, Charset charset, String... excepts) {
        // A failing file is never deleted by this overload.
        return checkFile(fileName, null, type, type, size, 0, charset, null, false, excepts);
    }

    /**
     * Checks a file, see
     * {@link #checkFile(String, String, String, String, long, long, Charset, String, boolean, String...)}.
     *
     * @param fileName the file
     * @param parentPath folder the file must lie in, null for any
     * @param suffix extension the name must have, null for any
     * @param type content type
     * @param size size limit (for archives: of the unpacked content)
     * @param charset charset of text content, null for UTF-8
     * @param deleteOnFail true to delete a file that fails
     * @param excepts checks to skip
     * @return the check code
     */
    public static String checkFile(String fileName, String parentPath, String suffix, String type, long size,
        Charset charset, boolean deleteOnFail, String... excepts) {
        return checkFile(fileName, parentPath, suffix, type, size, 0, charset, null, deleteOnFail, excepts);
    }

    /**
     * Checks a file, see
     * {@link #checkFile(String, String, String, String, long, long, Charset, String, boolean, String...)}.
     *
     * @param fileName the file
     * @param parentPath folder the file must lie in, null for any
     * @param suffix extension the name must have, null for any
     * @param type content type
     * @param size size limit (for archives: of the unpacked content)
     * @param charset charset of text content, null for UTF-8
     * @param isCheckCsv "off" to skip the CSV formula check
     * @param deleteOnFail true to delete a file that fails
     * @param excepts checks to skip
     * @return the check code
     */
    public static String checkFile(String fileName, String parentPath, String suffix, String type, long size,
        Charset charset, String isCheckCsv, boolean deleteOnFail, String... excepts) {
        return checkFile(fileName, parentPath, suffix, type, size, 0, charset, isCheckCsv, deleteOnFail, excepts);
    }

    /**
     * Checks a file, in this order: safe path (no "..", inside parentPath), existence (a missing file passes
     * when excepts holds {@value #EXCEPT_NOT_EXIST}), extension, size, registered file header, then content:
     * archives (zip, jar, war, whl, rar, tar, tar.gz, tgz) and xml through the check engine, with the
     * thresholds of {@link UsFileWsfTools} and the size limit as overrides; csv cells starting a formula
     * unless isCheckCsv is "off".
     *
     * @param fileName the file
     * @param parentPath folder the file must lie in, null for any
     * @param suffix extension the name must have, null or blank for any
     * @param type content type, null for none
     * @param size size limit: of the unpacked content for archives, of the file otherwise; 0 or less for none
     * @param fileSize size limit of an archive file itself, 0 or less for none
     * @param charset charset of text content, null for UTF-8
     * @param isCheckCsv "off" to skip the CSV formula check
     * @param deleteOnFail true to delete a file that fails
     * @param excepts checks to skip
     * @return the check code, {@value #CHECK_OK} when passed
     */
    public static String checkFile(String fileName, String parentPath, String suffix, String type, long size,
        long fileSize, Charset charset, String isCheckCsv, boolean deleteOnFail, String... excepts) {
        // Runs before any file system access, so a bad path is never touched.
        if (!UsFileLiteUtils.isSecurityFileName(fileName)) {
            LOGGER.error("Invalid file path.");
            return CHECK_INVALID_PATH;
        }
        // Uses the normalized name, the same string that was checked.
        File file = new File(normalizeString(fileName));
        try {
            // Canonical paths resolve links and "." elements, so a link leading out of parentPath
            // fails.
            if (parentPath != null && !FilenameUtils.directoryContains(new File(parentPath).getCanonicalPath(),
                file.getCanonicalPath())) {
                LOGGER.error("File is not in its parent folder.");
                return CHECK_INVALID_PATH;
            }
            // A directory is not a file either, so it fails like a missing file.
            if (!file.isFile()) {
                return ArrayUtils.contains(excepts, EXCEPT_NOT_EXIST) ? CHECK_OK : CHECK_INVALID_PATH;
            }
            String code = checkContent(file, file.getName(), suffix, type, size, fileSize, charset, isCheckCsv);
            // Only content-stage failures delete the file. Path and existence failures, and I/O
            // errors, never do.
            if (!CHECK_OK.equals(code) && deleteOnFail) {
                FileUtils.deleteQuietly(file);
            }
            return code;
        } catch (IOException e) {
            LOGGER.error("File check failed: {}", e.getMessage());
            return CHECK_ERROR;
        }
    }

    /**
     * Checks a stream of the given type, see {@link #checkInputStream(InputStream, String, String, long,
     * Charset, String...)}.
     *
     * @param inputStream the content
     * @param fileName its file name, null for none
     * @param type type, used as extension and content type
     * @param size size limit (for archives: of the unpacked content)
     * @return the check code
     */
    public static String checkInputStream(InputStream inputStream, String fileName, String type, long size) {
        return checkInputStream(inputStream, fileName, type, size, null);
    }

    /**
     * Checks a stream as {@link #checkFile(String, String, String, String, long, long, Charset, String,
     * boolean, String...)} checks a file: the file name must be safe and have the type as extension, the
     * stream may not pass the size limit, and its content is checked. The stream is read to its end (up to
     * the limit) and left open.
     *
     * @param inputStream the content
     * @param fileName its file name, null for none
     * @param type type, used as extension and content type
     * @param size size limit (for archives: of the unpacked content), 0 or less for none
     * @param charset charset of text content, null for UTF-8
     * @param excepts checks to skip
     * @return the check code
     */
    public static String checkInputStream(InputStream inputStream, String fileName, String type, long size,
        Charset charset, String... excepts) {
        // A null name is allowed, and the temporary file's name stands for it below.
        if (fileName != null && !UsFileLiteUtils.isSecurityFileName(fileName)) {
            return CHECK_INVALID_PATH;
        }
        File temp = null;
        try {
            // The temp file ends in "." + type, so when no name is given its own name passes the
            // extension check. A blank type gives the default suffix.
            temp = Files.createTempFile("check", StringUtils.isBlank(type) ? null : "." + type).toFile();
            try (OutputStream out = new FileOutputStream(temp)) {
                // Reading one byte past the limit separates "exactly at the limit" from "over".
                // With size 100, copying 101 bytes means over, and the stream is never read
                // further.
                long copied = IOUtils.copyLarge(size > 0 ? new BoundedInputStream(inputStream, size + 1) : inputStream,
                    out);
                if (size > 0 && copied > size) {
                    // The output is closed on return, and the finally block deletes the temp file.
                    return CHECK_OVER_SIZE;
                }
            }
            String name = fileName == null ? temp.getName() : fileName;
            // The archive file itself has no separate limit here. A null isCheckCsv keeps the CSV
            // check on.
            return checkContent(temp, name, type, type, size, 0, charset, null);
        } catch (IOException e) {
            LOGGER.error("Stream check failed: {}", e.getMessage());
            return CHECK_ERROR;
        } finally {
            // Runs on every path, including early returns. A null temp is ignored.
            FileUtils.deleteQuietly(temp);
        }
    }

    private static File checked(File file) {
        return getFile(file.getPath());
    }

    private static String checkContent(File file, String name, String suffix, String type, long size,
        long fileSize, Charset charset, String isCheckCsv) throws IOException {
        String lowerType = StringUtils.lowerCase(type, Locale.ROOT);
        // Case-insensitive and preceded by a dot: "a.TAR.GZ" matches suffix "tar.gz", but "azip"
        // does not match "zip".
        if (StringUtils.isNotBlank(suffix)
            && !name.toLowerCase(Locale.ROOT).endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
            LOGGER.error("File extension does not match type {}.", suffix);
            return CHECK_TYPE_FAILED;
        }
        // A type not in the map gets no engine check.
        CheckTypeEnum contentType = lowerType == null ? null : CONTENT_TYPES.get(lowerType);
        boolean archive = contentType != null && contentType != CheckTypeEnum.XML;
        // For archives, size limits the unpacked content, so the archive file is limited by
        // fileSize instead. Every other type is limited by size.
        long fileLimit = archive ? fileSize : size;
        if (fileLimit > 0 && file.length() > fileLimit) {
            LOGGER.error("File is over the size limit {}.", fileLimit);
            return CHECK_OVER_SIZE;
        }
        // Passes when no headers are registered for the type.
        if (lowerType != null && !checkHeader(file, FILE_HEADERS.get(lowerType))) {
            LOGGER.error("File header does not match type {}.", type);
            return CHECK_TYPE_FAILED;
        }
        if (contentType != null) {
            // XML gets 0, so the unpacked size threshold is left as configured.
            return checkByEngine(file, contentType, archive ? size : 0);
        }
        // CSV has no engine type, so it reaches this check only when the CSV check is not switched
        // off.
        if (CSV.equals(lowerType) && !"off".equalsIgnoreCase(isCheckCsv)) {
            return checkCsv(file, charset == null ? StandardCharsets.UTF_8 : charset);
        }
        return CHECK_OK;
    }

    private static boolean checkHeader(File file, String[] headers) throws IOException {
        if (headers == null || headers.length == 0) {
            return true;
        }
        // Two hex characters per byte, so only as many bytes as half the longest header are read:
        // "89504e47" needs 4.
        byte[] head = new byte[Arrays.stream(headers).mapToInt(String::length).max().orElse(0) / 2];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            // A short file fills only part of the buffer, and a header longer than the hex read
            // cannot match.
            read = IOUtils.read(in, head);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < read; i++) {
            // Lower-case hex matches the lower-case headers stored by setFileHeader.
            hex.append(String.format(Locale.ROOT, "%02x", head[i]));
        }
        return Arrays.stream(headers).anyMatch(h -> hex.toString().startsWith(h));
    }

    private static String checkByEngine(File file, CheckTypeEnum contentType, long unpackedLimit)
        throws IOException {
        Properties overrides = UsFileWsfTools.getProperties();
        if (unpackedLimit > 0) {
            // The engine counts this threshold in MB; the smaller of the kept one and the call's limit applies.
            long limitMb = (unpackedLimit + MB - 1) / MB;
            // A missing or non-numeric value counts as no limit, so the call's limit applies.
            long kept = NumberUtils.toLong(overrides.getProperty(ZIP_TOTAL_SIZE), Long.MAX_VALUE);
            overrides.setProperty(ZIP_TOTAL_SIZE, String.valueOf(Math.min(kept, limitMb)));
        }
        try (InputStream in = new FileInputStream(file)) {
            CheckResult result = RuleEngineManager.fileContentCheck(in, new CheckTypeEnum[] {contentType}, false,
                overrides);
            if (result.isValidateResule()) {
                return CHECK_OK;
            }
            LOGGER.error("File content check failed: {}", result.getErrorMessage());
            return CHECK_CONTENT_FAILED;
        } catch (RuleLoadingException e) {
            LOGGER.error("Check rules cannot be loaded.", e);
            return CHECK_ERROR;
        }
    }

    private static String checkCsv(File file, Charset charset) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
            charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Cells are taken between the commas of each line.
                for (String cell : line.split(",")) {
                    String value = cell.trim();
                    // Numbers such as "-5" or "+1.5" match the pattern but pass. "=SUM(A1)" fails.
                    if (CSV_FORMULA.matcher(value).matches() && !NumberUtils.isCreatable(value)) {
                        LOGGER.error("CSV cell starts a formula.");
                        // The first formula cell ends the scan.
                        return CHECK_CONTENT_FAILED;
                    }
                }
            }
        }
        return CHECK_OK;
    }
}
