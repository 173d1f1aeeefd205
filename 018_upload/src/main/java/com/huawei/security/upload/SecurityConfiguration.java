/*
 * Loads upload security settings from a properties file, read from the given file-system path or
 * else found on the class path, and turns each value into a typed field while the object is built.
 * The constructor runs one parse step per setting and throws ConfigurationException on the first
 * missing or malformed value that has no default, so a constructed object holds settings that all
 * passed their parse step. Suffix and header settings are joined into a map from lower-cased
 * suffix to allowed header strings. Zip limits, zip name patterns and the RAR flag are also copied
 * into a separate Properties object for a check engine. Getters expose the parsed fields, while
 * the charset and suffix list are still read as raw text from the loaded Properties.
 */
package com.huawei.security.upload;

import com.huawei.security.upload.exception.ConfigurationException;
import com.huawei.security.upload.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/** 配置加载 */
public final class SecurityConfiguration {
    /** 属性文件名（缺省文件路径） */
    public static final String DEFAULT_RESOURCE_FILE = "UploadFileConfig.properties";

    /** 保存临时文件的操作系统缺省文件夹 */
    public static final String TEMP_FILE = System.getProperty("java.io.tmpdir");

    /** 临时文件存放时间缺省值 */
    public static final long DEFAULT_TEMP_KEEPTIME = 120 * 60 * 1000L;

    /** 临时文件名前缀的缺省值 */
    public static final String DEFAULT_TEMPFILE_PREFIX = "secure_upload";

    /** header的分隔符 */
    public static final String DELIMITER_HEADER = ";";

    /**缺省压缩包解压文件的最大总内存大小. */
    public static final String KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE = "zipBombThresholdTotalSize";

    /** 缺省压缩包解压文件的最大总个数. */
    public static final String KEY_ZIPBOMB_THRESHOLD_FILE_COUNT = "zipBombThresholdFileCount";

    /** 路径深度. */
    public static final String KEY_ZIPCONTENT_PATH_MAX_DEPTH = "zippedPathMaxDepth";

    /** 路径长度. */
    public static final String KEY_ZIPCONTENT_PATH_MAX_LEN = "zippedPathMaxLen";

    /** 文件名称长度. */
    public static final String KEY_ZIPCONTENT_FILENAME_MAX_LEN = "zippedFilenameMaxLen";

    /** 文件名称格式. */
    public static final String KEY_ZIPCONTENT_VALID_FILENAME = "zippedValidFileName";

    /** 目录名称格式. */
    public static final String KEY_ZIPCONTENT_VALID_FOLDER_NAME = "zippedValidFolderName";

    /** 分隔符 */
    public static final String DELIMITER = ",";

    /** 配置项，清理间隔时间 */
    public static final String CLEAN_UP_INTERVAL_TIME = "cleanupIntervalTime";

    /** 配置项，每次读取配置信息文件. */
    public static final String EVERYTIME_LOAD_CONFIG = "everytimeLoadConfig";

    /** 配置项，RAR V5 检测设置. */
    public static final String MISSED_RAR_V5 = "missedRarV5";

    /** 配置项，是否启用清理机制. */
    public static final String CLEAN_UP_MACHANISM = "cleanupMechanism";

    /** 上传使用的编码 */
    public static final String UPLOAD_CHARSET = "charset";

    /** 最大清理保留时间 */
    public static final String CLEAN_MAX_TIME = "cleanKeeptime";

    /** 最大保留在内存中的文件数 */
    public static final String MAX_KEEP_IN_MEMORY = "maxKeepInMemory";

    /** 允许的文件头 */
    public static final String PERMITE_FILE_HEADER = "permitFileHeader";

    /** 是否允许无后缀名文件 */
    public static final String PERMITE_NO_FILE_EXTENSION = "permitNoFileExtension";

    /** 无后缀名文件允许的文件头 */
    public static final String PERMIT_NO_FILE_EXTENSION_HEADER = "permitNoFileExtensionHeader";

    /** 文件头读取长度限制 */
    public static final String HEADER_LIMIT = "headerLimit";

    /**
     * Key for the flag read by isPermissionFileNull; it goes through parseBooleanParam, so it is
     * false when missing.
     */
    public static final String PERMISSION_FILE_IS_NULL = "permissionFileIsNull";

    /** 允许的文件后缀 */
    public static final String PERMITE_FILE_SUFFIX = "permitFileSuffix";

    /** 用户上传文件如何处理 */
    public static final String SYNC_PROCESS_FILE = "syncProcessFile";

    /** 用户指定的临时目录 */
    private static final String TEMP_FOLDER = "tempFolder";

    /** 用户指定的临时前缀文件 */
    private static final String TEMPFILE_PREFIX = "tempFilePrefix";

    /** 立即检测文件 */
    public static final String VALIDATOR_NOW = "validatorNow";

    /** 单个文件的大小 */
    public static final String SINGLE_FILE_SIZE_MAX = "fileSizeMax";

    /** 上传文件的总大小 */
    public static final String TOTAL_SIZE_MAX = "totalSizeMax";

    /** 最小的清理间隔时间 */
    private static final long MIN_CLEAN_INTERVAL_TIME = 30 * 60 * 1000L;

    /** 缺省的清理间隔时间 */
    public static final long DEFAULT_CLEANUP_INTERVAL_TIME_VALUE = 120 * 60 * 1000L;

    /** 默认单个文件的最大大小 */
    private static final long SINGLE_FILE_SIZE = 10;

    /** 默认总文件的大小 */
    private static final long TOTAL_MAX_SIZE = 100;

    /** 默认每次读取的文件buff大小 */
    private static final int BUFFER_SIZE = 1024;

    private static final Logger LOG = LoggerFactory.getLogger(SecurityConfiguration.class);

    /** 校验文件编码正则表达式 */
    private static final Pattern CHARSET_REG = Pattern.compile("^[a-zA-Z][\\w-]{2,21}$");

    /** 需要特定校验的文件类型配置项 */
    private static final String CHECKFILE_FTYPE = "checkFileType";

    /** zip扩展类型配置项 */
    private static final String ZIP_EXTEND_TYPE = "zipExtendType";

    /** 校验文件后缀正则表达式 */
    private static final Pattern FILESUFFIX_REG = Pattern.compile("^\\.[\\w-\\.]{1,10}[\\w-]{1,10}$");

    /** 校验文件头正则表达式 */
    private static final Pattern FILEHEADER_REG = Pattern.compile("^[A-Fa-f0-9,*]+$");

    /** 校验无后缀名文件的文件头正则表达式 */
    private static final Pattern FILEHEADER_EMPTY_REG = Pattern.compile("^[A-Fa-f0-9,]+$");

    /** 校验zip扩展名 */
    private static final Pattern ZIP_EXTENSION_REG = Pattern.compile("^[A-Za-z0-9,]+$");

    /** 校验文件前缀正则表达式 */
    private static final Pattern PREFIX_REG = Pattern.compile("[\\w-]+");

    /** 支持特定校验的文件类型 */
    private final String[] supportCheckFileType
            = new String[] { "zip", "xml", "tar", "tar.gz", "rar","docx","xlsx"};

    /** 用于覆盖检测引擎的属性 */
    private Properties overrideCheckEngineProp = new Properties();

    /**
     * Maps each configured suffix, lower-cased, to its allowed header strings. The mixed-case key
     * .AllowNoExtension holds headers for files with no suffix, and no lower-cased suffix key can
     * equal it. Filled only in the constructor.
     */
    private final Map<String, List<String>> fileHeaderMap = new HashMap<String, List<String>>();


    /** 需要特定校验的文件类型 */
    private String[] checkFileTypes;

    /** 清理保留时间. */
    private long cleanMaxTime = 0;

    /** 清理周期间隔. */
    private long cleanupIntervalTime = DEFAULT_CLEANUP_INTERVAL_TIME_VALUE;

    /** 清理机制. */
    private String cleanupMechanism;

    /** 是否在每次请求时都重新获取配置文件. */
    private boolean everytimeLoadConfig = false;

    /**
     * Holds true or false text as written, in any case, and is compared ignoring case by
     * isPermissionFileNull.
     */
    private String permissionFileNull;

    /** 是否立即检测文件. */
    private boolean validatorNow = false;

    /** 最大保持文件的个数. */
    private int maxKeepInMemory = 0;

    /** 是否允许空后缀名存在. */
    private boolean permitNullFileExtension;

    /** 属性文件. */
    private Properties properties = new Properties();

    /** 单个文件大小 */
    private long singleFileSize = SINGLE_FILE_SIZE;

    /** 用户上传文件处理 */
    private String syncProcessFile;

    /** 临时文件前缀 */
    private String tempFilePrefix = null;

    /** 临时文件路径 */
    private String tempFolder = null;

    /** 对应安全规则中“允许的上传文件的总大小” */
    private long totalSizeMax = TOTAL_MAX_SIZE;

    /** 对应安全规则中“缺省压缩包解压文件的最大总个数”. */
    private int zipBombThresholdFileCount = 0;

    /** 对应安全规则中“缺省压缩包解压文件的最大总内存大小”. */
    private long zipBombThresholdTotalSize = 0L;

    /** 规则：压缩包中的文件名称最大长度. */
    private int zippedFilenameMaxLen = 0;

    /** 文件正则. */
    private String zippedFileNamePattern = "";

    /** 文件夹正则. */
    private String zippedFolderNamePattern = "";

    /** 规则：压缩包中的文件路径深度. */
    private int zippedPathMaxDepth = 0;

    /** 规则：压缩包中的文件路径最大长度. */
    private int zippedPathMaxLen = 0;

    /**
     * Header read length limit; stays 20 unless headerLimit is set, and a set value must lie from
     * 1 to 65534.
     */
    private int headerReadLimit =  20;

    /** 文件路径. */
    private String resourceFile = DEFAULT_RESOURCE_FILE;

    /**
     * Order matters: parsePermitFileSuffix sets the no-extension flag that parseFileHeaderMap
     * reads, and every step reads the properties loaded first. Values read through parseLongParam
     * and parseMaxKeepInMemory have no default, so a missing key stops construction.
     */
    public SecurityConfiguration(String propertyFile) throws ConfigurationException {
        loadPropertyFile(propertyFile);
        parseEverytimeLoadConfig();

        parsePermitFileSuffix();

        parseFileHeaderMap();

        // parseBooleanParam gives false for a missing key and rejects anything but true or false,
        // so parseBoolean only sees checked text here.
        validatorNow = Boolean.parseBoolean(parseBooleanParam(VALIDATOR_NOW));
        totalSizeMax = parseLongParam(TOTAL_SIZE_MAX);
        singleFileSize = parseLongParam(SINGLE_FILE_SIZE_MAX);
        // Zip limits are optional: an absent key leaves 0, and only values that are present are
        // copied into the override properties.
        zipBombThresholdTotalSize = parseZippedLongParam(KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE);
        zipBombThresholdFileCount = parseZippedIntParam(KEY_ZIPBOMB_THRESHOLD_FILE_COUNT);
        zippedFilenameMaxLen = parseZippedIntParam(KEY_ZIPCONTENT_FILENAME_MAX_LEN);
        zippedPathMaxLen = parseZippedIntParam(KEY_ZIPCONTENT_PATH_MAX_LEN);
        zippedPathMaxDepth = parseZippedIntParam(KEY_ZIPCONTENT_PATH_MAX_DEPTH);

        parseHeaderLimit();
        parseZippedFileNamePattern();
        parseZippedFolderNamePattern();
        parseCheckRarV5();
        parseUploadCharSet();
        // Required like the size limits: it must be present and greater than zero.
        cleanMaxTime = parseLongParam(CLEAN_MAX_TIME);
        parseMaxKeepInMemory();
        parseTempFolder();
        parseTempFilePrefix();
        parseCleanupIntervalTime();

        permissionFileNull = parseBooleanParam(PERMISSION_FILE_IS_NULL);
        parseSyncProcessFile();

        // Runs last and leaves checkFileTypes null when checkFileType is empty; getCheckFileTypes
        // then returns an empty array.
        parseCheckFileTypes();

        LOG.info("[WSF-Upload] Parse properties file success.");
    }

    private void parseFileHeaderMap() throws ConfigurationException {
        String permitFileHeader = properties.getProperty(PERMITE_FILE_HEADER);
        String permitNoFileExtensionHeader = properties.getProperty(PERMIT_NO_FILE_EXTENSION_HEADER);
        //允许无后缀文件且配置了头部限制时，记录无后缀文件允许的头部
        if (isAllowNoFileExtension()  && permitNoFileExtensionHeader != null && !"".equals(permitNoFileExtensionHeader)) {
            // Comma-separated header list; unlike the per-suffix headers, FILEHEADER_EMPTY_REG
            // does not allow '*' here.
            String[] headers = permitNoFileExtensionHeader.split(DELIMITER);
            //校验配置文件中的头部数组
            checkConfigHeader(headers, FILEHEADER_EMPTY_REG);
            // Entries are trimmed in place so the stored list has no surrounding spaces;
            // checkConfigHeader only trimmed copies for its check.
            for (int i = 0; i < headers.length; i++) {
                headers[i] = headers[i].trim();
            }

            // Added only when no-extension files are allowed and headers are given; otherwise the
            // map has no entry for suffix-less files.
            fileHeaderMap.put(".AllowNoExtension",Arrays.asList(headers));

        }
        // 配置的文件头检测
        setFileHeaderMap(permitFileHeader);
    }

    /**
     * Pairs the semicolon-separated header groups with the comma-separated permitFileSuffix list
     * by position. For example, suffixes ".ab,.cd" with headers "AB,CD;EF" give .ab mapped to [AB,
     * CD] and .cd to [EF]. Spaces inside a group fail FILEHEADER_REG, so list entries never carry
     * spaces.
     */
    private void setFileHeaderMap(String permitFileHeader) throws ConfigurationException {
        //如果配置了文件的允许的头检测
        if (permitFileHeader == null || "".equals(permitFileHeader)) {
            return;
        }
        //分离出支持设置头的后缀，不支持设置头的后缀为空，也需要填写，否则无法识别
        String[] headers = permitFileHeader.split(DELIMITER_HEADER);

        //校验配置文件中的头部数组
        checkConfigHeader(headers, FILEHEADER_REG);

        String permitFileSuffix = properties.getProperty(PERMITE_FILE_SUFFIX);
        String[] suffixs = permitFileSuffix.split(DELIMITER);
        // Pairing is by index, so any count mismatch is rejected; three suffixes with two header
        // groups throws. String.split drops trailing empty pieces, so a trailing delimiter does
        // not add an entry.
        if (headers.length != suffixs.length) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + PERMITE_FILE_HEADER + "] config error in " + resourceFile
                            + ", the "+ PERMITE_FILE_SUFFIX + " and " + PERMITE_FILE_HEADER +" is not equals.");
        }

        for(int i = 0; i< headers.length; i++){
            // Suffix keys are lower-cased with the ENGLISH locale so that lookups do not change
            // with the default locale. Each semicolon group becomes a comma-separated list of
            // allowed headers, and both the keys and the header groups are trimmed.
            fileHeaderMap.put(suffixs[i].trim().toLowerCase(Locale.ENGLISH),Arrays.asList((headers[i].trim().split(DELIMITER))));
        }

    }

    /**
     * Throws on the first header that fails the pattern; each entry is trimmed only for the check,
     * and the caller decides whether the stored text is trimmed.
     */
    private void checkConfigHeader(String[] headers, Pattern fileheaderReg) throws ConfigurationException {
        for (String header : headers) {
            if (!fileheaderReg.matcher(header.trim()).matches()) {
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + PERMITE_FILE_HEADER + "] config error in " + resourceFile
                                + ", the invalid value is " + LogUtils.cleanLog(header));
            }
        }
    }

    /**
     * Returns a copy so callers cannot change the parsed list; entries keep the case written in
     * the config, not the case of supportCheckFileType.
     */
    public String[] getCheckFileTypes() {
        if (checkFileTypes == null) {
            return new String[0];
        }

        String[] tempFileTypes = new String[checkFileTypes.length];
        System.arraycopy(checkFileTypes, 0, tempFileTypes, 0, checkFileTypes.length);
        return tempFileTypes;
    }

    public long getCleanMaxTime() {
        return cleanMaxTime;
    }

    public long getCleanupIntervalTime() {
        return cleanupIntervalTime;
    }

    /**
     * cleanupMechanism comes from parseBooleanParam, so it is true or false text in any case and
     * defaults to false.
     */
    public boolean isCleanupMechanism() {
        return "true".equalsIgnoreCase(cleanupMechanism);
    }

    /**
     * Returns the raw property without trimming, although parseUploadCharSet checked a trimmed
     * copy.
     */
    public String getDefaultCharset() {
        return properties.getProperty(UPLOAD_CHARSET);
    }

    public long getFileSizeMax() {
        return singleFileSize;
    }

    public boolean isPermissionFileNull() {
        return "true".equalsIgnoreCase(permissionFileNull);
    }

    public int getMaxKeepInMemory() {
        return maxKeepInMemory;
    }

    /**
     * Returns the shared instance, not a copy, or null when no override was added.
     */
    public Properties getOverrideCheckEngineProp() {
        return (overrideCheckEngineProp.size() > 0) ? overrideCheckEngineProp : null;
    }

    /**
     * Raw comma-separated text as written in the file, entries not trimmed.
     */
    public String getPermitFileSuffix() {
        return properties.getProperty(PERMITE_FILE_SUFFIX);
    }

    /**
     * syncProcessFile defaults to true in parseSyncProcessFile, unlike the other boolean settings.
     */
    public boolean isSyncProcessFile() {
        return "true".equalsIgnoreCase(syncProcessFile);
    }

    public String getTempFilePrefix() {
        return tempFilePrefix;
    }

    public String getTempFolder() {
        return tempFolder;
    }

    public long getTotalSizeMax() {
        return totalSizeMax;
    }

    public boolean isValidatorNow() {
        return validatorNow;
    }

    public int getZipBombThresholdFileCount() {
        return zipBombThresholdFileCount;
    }

    public long getZipBombThresholdTotalSize() {
        return zipBombThresholdTotalSize;
    }

    /**
     * Parsed leniently with Boolean.parseBoolean: any value other than true, in any case, means
     * false.
     */
    public boolean isAllowNoFileExtension() {
        return permitNullFileExtension;
    }

    public boolean isEverytimeLoadConfig() {
        return everytimeLoadConfig;
    }

    public int getZippedPathMaxDepth() {
        return zippedPathMaxDepth;
    }

    public int getZippedPathMaxLen() {
        return zippedPathMaxLen;
    }

    public int getZippedFilenameMaxLen() {
        return zippedFilenameMaxLen;
    }

    /**
     * Case-insensitive; null or empty text gives false.
     */
    private boolean isBoolStr(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /**
     * 读取属性文件. 优先按文件路径读取; 其次在ClassLoader路径寻找.
     *
     * @param propertyFile propertyFile
     * @throws ConfigurationException ConfigurationException
     */
    private void loadPropertyFile(String propertyFile) throws ConfigurationException {
        // A null or blank argument keeps DEFAULT_RESOURCE_FILE, so resourceFile always names the
        // file cited in later error messages.
        if (EmptyUtils.hasText(propertyFile)) {
            resourceFile = propertyFile;
        } else {
            LOG.info("[WSF-Upload] Config properties file path is empty, use default: {}.", resourceFile);
        }

        LOG.info("[WSF-Upload] Attempting to load properties file: {}.", resourceFile);

        // The file-system path is tried first; any IOException, including a missing file, falls
        // through to the class-path lookups.
        try (InputStream pStream = new FileInputStream(resourceFile)) {
            properties.load(pStream);
        } catch (IOException e) {
            InputStream cStream = null;
            try {
                // Three loaders are tried in turn, the class's own, the system loader and the
                // thread context loader, stopping at the first that finds the resource; a class's
                // own loader can be null for classes loaded by the bootstrap loader.
                if (getClass().getClassLoader() != null) {
                    cStream = getClass().getClassLoader().getResourceAsStream(resourceFile);
                }
                if (cStream == null) {
                    cStream = ClassLoader.getSystemResourceAsStream(resourceFile);
                }
                if (cStream == null) {
                    cStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceFile);
                }
                if (cStream != null) {
                    properties.load(cStream);
                } else {
                    // A missing file is only logged and properties stay empty; construction then
                    // fails in parsePermitFileSuffix, because permitNoFileExtension also defaults
                    // to false and permitFileSuffix is absent.
                    LOG.error("[WSF-Upload] Can't find the properties file, file name is {}.", resourceFile);
                }
            } catch (IOException ex) {
                throw new ConfigurationException(ex.getMessage(), ex);
            } finally {
                // Closed here by hand because this stream is outside the try-with-resources block.
                closeStream(cStream);
            }
        }

        LOG.info("[WSF-Upload] Load properties file success.");
    }

    /**
     * A close failure is logged and swallowed so it does not replace the outcome of loading.
     */
    private void closeStream(InputStream cStream) {
        try {
            if (cStream != null) {
                cStream.close();
            }
        } catch (IOException ex) {
            LOG.error("[WSF-Upload] Failed to close input stream.");
        }
    }

    /**
     * Any text, even empty, becomes the folder-name pattern and is forwarded to the check engine;
     * it is not compiled or checked here.
     */
    private void parseZippedFolderNamePattern() {
        String zippedFolderNamePatternTemp = properties.getProperty(KEY_ZIPCONTENT_VALID_FOLDER_NAME);
        if (zippedFolderNamePatternTemp != null) {
            zippedFolderNamePattern = zippedFolderNamePatternTemp;
            overrideCheckEngineProp.setProperty(KEY_ZIPCONTENT_VALID_FOLDER_NAME, zippedFolderNamePattern);
        }
    }

    /**
     * Each comma token must equal a supported type ignoring case. Tokens are not trimmed, so "zip,
     * xml" fails on " xml". StringTokenizer skips empty tokens, so "zip,,xml" yields two entries,
     * and the array is always full because a token that matches no type throws.
     */
    private void parseCheckFileTypes() throws ConfigurationException {
        String checkFileTypesStr = properties.getProperty(CHECKFILE_FTYPE);
        String checkFileExtendTypesStr = properties.getProperty(ZIP_EXTEND_TYPE);
        if (EmptyUtils.isEmpty(checkFileTypesStr)) {
            return;
        }

        StringTokenizer st = new StringTokenizer(checkFileTypesStr, DELIMITER, false);
        checkFileTypes = new String[st.countTokens()];
        int pos = 0;
        while (st.hasMoreElements()) {
            boolean isContain = false;
            String checkType = st.nextToken();
            for (String supportFileType : supportCheckFileType) {
                if (supportFileType.equalsIgnoreCase(checkType)) {
                    checkFileTypes[pos++] = checkType;
                    isContain = true;
                    break;
                }
            }

            if (!isContain) {
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + CHECKFILE_FTYPE + "] config error, Does not support the check type ["
                                + LogUtils.cleanLog(checkType) + "]");
            }
        }

        // Reached only when checkFileType is set, because of the early return above. The value is
        // checked after trimming but stored untrimmed under extendZIP.
        if (!StringUtils.isEmpty(checkFileExtendTypesStr)){
            if (!ZIP_EXTENSION_REG.matcher(checkFileExtendTypesStr.trim()).matches()){
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + PERMITE_FILE_HEADER + "] config error in " + resourceFile
                                + ", the invalid value is " + LogUtils.cleanLog(checkFileExtendTypesStr));
            }
            overrideCheckEngineProp.setProperty("extendZIP",checkFileExtendTypesStr);
        }
    }

    /**
     * An absent value keeps the two-hour default. A value that is not a number logs a warning and
     * keeps the current value, which is the default at this point.
     */
    private void parseCleanupIntervalTime() throws ConfigurationException {
        cleanupMechanism = parseBooleanParam(CLEAN_UP_MACHANISM);
        String time = properties.getProperty(CLEAN_UP_INTERVAL_TIME);
        if (EmptyUtils.isEmpty(time)) {
            LOG.info("[WSF-Upload] SecurityConfiguration for {} isn't config in {}."
                            + " Use default value: {}.", CLEAN_UP_INTERVAL_TIME,
                    resourceFile, cleanupIntervalTime);

            return;
        }

        try {
            cleanupIntervalTime = Long.parseLong(time);
        } catch (NumberFormatException ex) {
            LOG.warn("[WSF-Upload] SecurityConfiguration for [{}] isn't number in {}. "
                    + "Use the default value: {}.", CLEAN_UP_INTERVAL_TIME, resourceFile, DEFAULT_CLEANUP_INTERVAL_TIME_VALUE);
        }

        // The result must be at least 30 minutes: 1200000 (20 minutes) throws, 1800000 passes. The
        // default 7200000 always passes, so only a configured value can fail.
        if (cleanupIntervalTime < MIN_CLEAN_INTERVAL_TIME) {
            throw new ConfigurationException("SecurityConfiguration for [" + CLEAN_UP_INTERVAL_TIME
                    + "] in " + resourceFile + ", cleanup interval time must be lager than half of hour.");
        }
    }

    /**
     * Required: Integer.parseInt of a missing value (null) throws NumberFormatException, which is
     * reported as a configuration error; zero or negative values are rejected too.
     */
    private void parseMaxKeepInMemory() throws ConfigurationException {
        try {
            maxKeepInMemory = Integer.parseInt(properties.getProperty(MAX_KEEP_IN_MEMORY));
        } catch (NumberFormatException ex) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + MAX_KEEP_IN_MEMORY + "] is invalidate in " + resourceFile, ex);
        }

        if (maxKeepInMemory <= 0) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + MAX_KEEP_IN_MEMORY + "] config error in " + resourceFile
                            + ", the invalid value is " + maxKeepInMemory);
        }
    }

    /**
     * Optional; an empty or missing value keeps the default of 20, while a value that is not an
     * int throws.
     */
    private void parseHeaderLimit() throws ConfigurationException {
        try {
            String property = properties.getProperty(HEADER_LIMIT);
            if(StringUtils.isEmpty(property)){
                return;
            }
            headerReadLimit = Integer.parseInt(property);

        } catch (NumberFormatException ex) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + "headerReadLimit" + "] is invalidate in " + resourceFile, ex);
        }

        // Note that 65535 itself is rejected, so the largest accepted value is 65534.
        if (headerReadLimit <= 0 || headerReadLimit >= 65535) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + "headerReadLimit" + "] config error in " + resourceFile
                            + ", the invalid value is " + headerReadLimit
                            + ", headerReadLimit Requires less than or equal to 65535");
        }
    }

    /**
     * Runs before parseFileHeaderMap because it sets permitNullFileExtension. An empty suffix list
     * is accepted only when no-extension files are permitted.
     */
    private void parsePermitFileSuffix() throws ConfigurationException {
        permitNullFileExtension = Boolean.parseBoolean(properties.getProperty(PERMITE_NO_FILE_EXTENSION, "false"));

        String permitFileSuffix = properties.getProperty(PERMITE_FILE_SUFFIX);
        if (EmptyUtils.isEmpty(permitFileSuffix)) {
            if (permitNullFileExtension) {
                return;
            } else {
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + PERMITE_FILE_SUFFIX + "] not found in " + resourceFile);
            }
        }

        // Each trimmed entry must start with a dot and have at least two more characters, ending
        // in a word character or hyphen; .gz and .tar.gz pass, .a fails, and any entry containing
        // .. is refused.
        String[] suffixs = permitFileSuffix.split(DELIMITER);
        for (String suffix : suffixs) {
            if (suffix.contains("..") || !FILESUFFIX_REG.matcher(suffix.trim()).matches()) {
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + PERMITE_FILE_SUFFIX + "] config error in " + resourceFile
                                + ", the invalid value is " + LogUtils.cleanLog(suffix));
            }
        }
    }

    /**
     * Unlike parseBooleanParam, a missing key defaults to true; a present but empty value is not a
     * boolean string and throws.
     */
    private void parseSyncProcessFile() throws ConfigurationException {
        syncProcessFile = properties.getProperty(SYNC_PROCESS_FILE);
        if (syncProcessFile == null) {
            syncProcessFile = "true";
            LOG.info("[WSF-Upload] Can't find {} in properties file, use default value: true.", SYNC_PROCESS_FILE);
            return;
        }

        if (!isBoolStr(syncProcessFile)) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + SYNC_PROCESS_FILE + "] config error in " + resourceFile
                            + ", the invalid value is " + LogUtils.cleanLog(syncProcessFile));
        }
    }

    /**
     * Blank falls back to secure_upload; otherwise the trimmed value must consist only of word
     * characters and hyphens.
     */
    private void parseTempFilePrefix() throws ConfigurationException {
        tempFilePrefix = properties.getProperty(TEMPFILE_PREFIX);
        if (EmptyUtils.isEmpty(tempFilePrefix)) {
            tempFilePrefix = DEFAULT_TEMPFILE_PREFIX;
            LOG.info("[WSF-Upload] Can't find {} in properties file, use default value: {}.", TEMPFILE_PREFIX,
                    DEFAULT_TEMPFILE_PREFIX);
        } else {
            tempFilePrefix = tempFilePrefix.trim();
            if (!PREFIX_REG.matcher(tempFilePrefix).matches()) {
                throw new ConfigurationException(
                        "SecurityConfiguration for [" + TEMPFILE_PREFIX + "] config error in " + resourceFile
                                + ", the invalid value is " + LogUtils.cleanLog(tempFilePrefix));
            }
        }
    }

    /**
     * Only a missing key falls back to java.io.tmpdir; a present value, even empty, is kept as
     * written without checks.
     */
    private void parseTempFolder() {
        tempFolder = properties.getProperty(TEMP_FOLDER);
        if (tempFolder == null) {
            tempFolder = System.getProperty("java.io.tmpdir");
            LOG.info("[WSF-Upload] Can't find {} in properties file, use default value: {}.", TEMP_FOLDER, tempFolder);
        }
    }

    /**
     * Required; the trimmed value must start with a letter and have 3 to 22 characters of word
     * characters or hyphens, so UTF-8 passes.
     */
    private void parseUploadCharSet() throws ConfigurationException {
        String charset = properties.getProperty(UPLOAD_CHARSET);
        if (EmptyUtils.isEmpty(charset)) {
            throw new ConfigurationException("SecurityConfiguration for [" + UPLOAD_CHARSET + "] can't be found in " + resourceFile);
        }

        if (!CHARSET_REG.matcher(charset.trim()).matches()) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + UPLOAD_CHARSET + "] config error in " + resourceFile
                            + ", the invalid value is " + LogUtils.cleanLog(charset));
        }
    }

    /**
     * Lenient: a missing key or any text other than true, in any case, gives false.
     */
    private void parseEverytimeLoadConfig() {
        everytimeLoadConfig = Boolean.parseBoolean(properties.getProperty(EVERYTIME_LOAD_CONFIG, "false"));
    }

    /**
     * Any text, even empty, becomes the file-name pattern and is forwarded to the check engine; it
     * is not compiled or checked here.
     */
    private void parseZippedFileNamePattern() {
        String zippedFileNamePatternTemp = properties.getProperty(KEY_ZIPCONTENT_VALID_FILENAME);
        if (zippedFileNamePatternTemp != null) {
            zippedFileNamePattern = zippedFileNamePatternTemp;
            overrideCheckEngineProp.setProperty(KEY_ZIPCONTENT_VALID_FILENAME, zippedFileNamePattern);
        }
    }


    /**
     * parseBooleanParam returns "false" for a missing key and never returns null, so missedRarV5
     * is put into the override properties even when it is not configured.
     */
    private void parseCheckRarV5() throws ConfigurationException {
        String checkRarV5 = parseBooleanParam(MISSED_RAR_V5);
        if (checkRarV5 != null){
            overrideCheckEngineProp.setProperty(MISSED_RAR_V5,checkRarV5);
        }
    }


    /**
     * An absent key returns 0 and adds nothing to the override properties. A present value must be
     * a positive int; parseInt does not trim, so a trailing space, which Properties.load keeps,
     * makes it fail, and an empty value throws.
     */
    private int parseZippedIntParam(String zipContentKey) throws ConfigurationException {
        String value = properties.getProperty(zipContentKey);
        int result = 0;
        if (value == null) {
            return result;
        }

        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new ConfigurationException("SecurityConfiguration for [" + zipContentKey + "] isn't number in "
                    + resourceFile, ex);
        }

        if (result <= 0) {
            throw new ConfigurationException("SecurityConfiguration for [" + zipContentKey + "] config error in "
                    + resourceFile + ", the invalid value is " + result);
        }

        // The original text, not the parsed number, is forwarded to the check engine.
        overrideCheckEngineProp.setProperty(zipContentKey, value);
        return result;
    }

    /**
     * Same rules as parseZippedIntParam for long values, and values above 8796093022207 are also
     * rejected.
     */
    private long parseZippedLongParam(String zipContentKey) throws ConfigurationException {
        String value = properties.getProperty(zipContentKey);
        long result = 0L;
        if (value == null) {
            return result;
        }

        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            throw new ConfigurationException("SecurityConfiguration for [" + zipContentKey + "] isn't number in "
                    + resourceFile, ex);
        }
        if (result <= 0L || result > 8796093022207L) {
            throw new ConfigurationException("SecurityConfiguration for [" + zipContentKey + "] config error in "
                    + resourceFile + ", the invalid value is " + result);
        }

        overrideCheckEngineProp.setProperty(zipContentKey, value);
        return result;
    }

    /**
     * No default: a missing key reaches Long.parseLong as null, and the resulting
     * NumberFormatException becomes a ConfigurationException.
     */
    private long parseLongParam(String paramKey) throws ConfigurationException {
        long result = 0;
        try {
            result = Long.parseLong(properties.getProperty(paramKey));
        } catch (NumberFormatException ex) {
            throw new ConfigurationException(
                    "SecurityConfiguration for [" + paramKey + "] is invalidate in " + resourceFile, ex);
        }

        if (result <= 0) {
            throw new ConfigurationException("SecurityConfiguration for [" + paramKey + "] config error in "
                    + resourceFile + ", the invalid value is " + result);
        }

        return result;
    }

    /**
     * Returns the text as written, so TRUE stays TRUE and callers compare ignoring case; a missing
     * or empty value gives "false".
     */
    private String parseBooleanParam(String paramKey) throws ConfigurationException {
        String result = properties.getProperty(paramKey);
        if (EmptyUtils.isEmpty(result)) {
            result = "false";
            LOG.info("[WSF-Upload] Can't find {} in properties file, use the default value: {}.", paramKey, result);
            return result;
        }

        if (!isBoolStr(result)) {
            throw new ConfigurationException("SecurityConfiguration for [" + paramKey + "] config error in "
                    + resourceFile + ", the invalid value is " + LogUtils.cleanLog(result));
        }

        return result;
    }

    public String getPropertyFile() {
        return resourceFile;
    }

    /**
     * Returns the live map, not a copy; it is filled only in the constructor.
     */
    public Map<String, List<String>> getFileHeaderMap() {
        return fileHeaderMap;
    }

    public int getHeaderReadLimit() {
        return headerReadLimit;
    }
}
