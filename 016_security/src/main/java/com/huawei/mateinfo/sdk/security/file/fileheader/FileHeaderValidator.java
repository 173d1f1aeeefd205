package com.huawei.mateinfo.sdk.security.file.fileheader;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.security.SecurityUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.file.util.CloseFileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that a file's first 20 bytes, as upper-case hex, start with a header code configured for
 * the claimed type. Types without a configured code pass only if they are listed as text types.
 */
public final class FileHeaderValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileHeaderValidator.class);

    private static Map<String, String> fileTypeMapping = new HashMap<String, String>();

    private static List<String> textFileType = new ArrayList<String>();

    static {
        // Both property files load at class initialisation. A failure here is only logged, so
        // loading continues with the mappings empty or partly filled.
        try {
            initFileTypesProperties();
            initTextFileTypesProperties();
        } catch (Exception e) {
            LOGGER.error("Get file header properties faild.");
        }
    }
    /**
     * Check if file header are in conflict with input fileType
     *
     * @param filePath file path
     * @param fileType file type
     * @return true if fileHeader is valid
     */
    public static boolean validateFileHeader(String filePath, String fileType) {
        // A null code (file shorter than 20 bytes or unreadable) matches no configured header
        // prefix.
        String actualTypeCode = getFileTypeCodeFromHeader(filePath);
        return validateFileHeaderWithTypeCode(actualTypeCode, fileType);
    }

    /**
     * get file type white list
     * @return Set<String> Types
     */
    public static Set<String> getFileTypeWhiteList() {
        Set<String> fileTypeWhiteList = new HashSet<>();
        fileTypeWhiteList.addAll(textFileType);
        fileTypeWhiteList.addAll(fileTypeMapping.keySet());
        return fileTypeWhiteList;
    }

    /**
     * Check if file header are in conflict with input fileType
     *
     * @param inputStream file inputStream
     * @param fileType file type
     * @return true if fileHeader is valid
     * @see if inputStream does not support mark, only checks fileType against the white list
     */
    public static boolean validateFileHeader(InputStream inputStream, String fileType) {
        // Without mark support the header cannot be read and then put back, so only whitelist
        // membership is checked. This check is case-sensitive, because fileType is not lower-cased
        // on this path.
        if (!inputStream.markSupported()) {
            return getFileTypeWhiteList().contains(fileType);
        }
        String actualTypeCode = getFileTypeCodeFromHeader(inputStream);
        return validateFileHeaderWithTypeCode(actualTypeCode, fileType);
    }

    /**
     * match fileType and validate fileHeader
     * 
     * @param actualTypeCode validate String typeCode of fileHeader
     * @param fileType the input fileType
     * @return TRUE if sucess else false
     */
    private static boolean validateFileHeaderWithTypeCode(String actualTypeCode, String fileType) {
        String[] typeArray;
        FileHeaderValidatorGetter fileHeaderValidatorGetter = FileHeaderValidatorGetter.getInstance();
        Map<String, String> localFileTypeMapping = null;
        // A non-empty mapping from the SPI getter takes precedence. A null or empty one falls back
        // to the mapping loaded from the properties file.
        if (fileHeaderValidatorGetter != null) {
            localFileTypeMapping = fileHeaderValidatorGetter.getFileTypeMappingFromDataBase();
        }

        if (localFileTypeMapping == null || localFileTypeMapping.isEmpty()) {
            localFileTypeMapping = fileTypeMapping;
        }

        // Mapping keys are matched lower-cased; a null fileType throws NullPointerException here.
        fileType = fileType.toLowerCase(Locale.ROOT);

        // For an unmapped type, reject when the header matches some other configured type, so a
        // binary renamed to an unmapped extension cannot pass. Otherwise allow the type only if it
        // is a listed text type.
        if (!localFileTypeMapping.containsKey(fileType)) {
            String actualFileType = getFileTypeFromHeader(actualTypeCode, localFileTypeMapping);

            if (StringUtils.isNotBlank(actualFileType)) {
                LOGGER.error("Unkown type:{}, Header code:{} is {} is not ", fileType,
                    SecurityUtils.INSTANCE.SENSITIVE.anonymizationString(actualTypeCode), actualFileType);
                return false;
            } else {
                if (isFileTypeAllow(fileType)) {
                    return true;
                } else {
                    LOGGER.error("Unkown type:{}, and not belong to text file", fileType);
                    return false;
                }
            }
        } else {
            String typeCodeFromMapping = localFileTypeMapping.get(fileType);
            // A mapping value may list several comma-separated hex prefixes, e.g. "AA,BB" accepts
            // headers starting with either. Any one match is enough, ignoring case.
            typeArray = typeCodeFromMapping.split(",");
            for (String str : typeArray) {
                if (StringUtils.startsWithIgnoreCase(actualTypeCode, str)) {
                    return true;
                }
            }
            LOGGER.error("Header code:" + SecurityUtils.INSTANCE.SENSITIVE.anonymizationString(typeCodeFromMapping)
                + " is not match yours:" + SecurityUtils.INSTANCE.SENSITIVE.anonymizationString(actualTypeCode));
            return false;
        }

    }

    /**
     * get file type from code
     * 
     * @param headerCode number in the header
     * @param localfileTypeMapping map
     * @return fileType name
     */
    private static String getFileTypeFromHeader(String headerCode, Map<String, String> localfileTypeMapping) {
        // Returns the whole mapping value of the first entry with a matching prefix, or null. When
        // several entries match, HashMap iteration order decides which one is returned.
        String[] typeArray = null;
        for (Map.Entry<String, String> entry : localfileTypeMapping.entrySet()) {
            typeArray = entry.getValue().split(",");

            for (String str : typeArray) {
                if (StringUtils.startsWithIgnoreCase(headerCode, str)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * init Properties
     */
    private static void initFileTypesProperties() {
        Properties property;
        property = new Properties();
        InputStream is = null;

        try {
            final ClassLoader cl = FileHeaderValidator.class.getClassLoader();
            if (null != cl) {
                is = cl.getResourceAsStream("FileTypeHeaderCode.properties");
            }

            if (null == is) {
                throw new MateInfoRuntimeException("cannot find FileTypeHeaderCode.properties");
            }

            property.load(is);
            for (String name : property.stringPropertyNames()) {
                fileTypeMapping.put(name, property.getProperty(name));
            }
        } catch (IOException e) {
            throw new MateInfoRuntimeException("load FileTypeHeaderCode.properties failed", e);
        } finally {
            CloseFileUtils.closeInputStream(is);
        }
    }

    /**
     * init Properties
     */
    private static void initTextFileTypesProperties() {
        Properties property;
        property = new Properties();
        InputStream is = null;

        try {
            final ClassLoader cl = FileHeaderValidator.class.getClassLoader();
            if (null != cl) {
                is = cl.getResourceAsStream("TextFileTypeHeaderCode.properties");
            }

            if (null == is) {
                throw new MateInfoRuntimeException("cannot find FileTypeHeaderCode.properties");
            }

            property.load(is);
            String fileList = property.getProperty("filelist");
            textFileType = Arrays.asList(fileList.split(","));
        } catch (IOException e) {
            throw new MateInfoRuntimeException("Load FileTypeHeaderCode error!", e);
        } finally {
            CloseFileUtils.closeInputStream(is);
        }
    }

    /**
     * read the first 20 bytes of the file and return them as an upper case hex string
     *
     * @param filePath
     * @return result, null if fewer than 20 bytes could be read
     */
    private static String getFileTypeCodeFromHeader(String filePath) {
        BufferedInputStream is = null;
        byte[] bytes = new byte[20];
        try {
            // NFKC folds compatibility characters in the path to their canonical form before the
            // file is opened.
            filePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
            is = new BufferedInputStream(
                CubeFileUtils.INSTANCE.getFileInputStream(CubeFileUtils.INSTANCE.getFile(filePath)));
            // read header code
            int result = is.read(bytes, 0, bytes.length);
            // Fewer than 20 bytes read gives null, which no header code can match.
            if (result != 20) {
                return null;
            }
            // 20 bytes give a 40-character hex string.
            return bytesToHexString(bytes).toUpperCase(Locale.ENGLISH);

        } catch (IOException e) {
            LOGGER.error("Could not read the file ", e);
            return null;
        } finally {
            CloseFileUtils.closeInputStream(is);
        }
    }

    /**
     * get file header type code
     * @param inputStream the fileinputstream
     * @return header code as upper case hex string
     */
    private static String getFileTypeCodeFromHeader(InputStream inputStream) {
        byte[] bytes = new byte[20];
        try {
            // The read limit of 50 covers the 20 bytes read, so the reset in finally returns the
            // stream to where it was before the check.
            inputStream.mark(50);

            int result = inputStream.read(bytes, 0, bytes.length);
            if (result != 20) {
                return null;
            }
            return bytesToHexString(bytes).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            LOGGER.error("getFileTypeFromHeader IOException", e);
            return null;
        } finally {
            // rest the read inputstream
            try {
                inputStream.reset();
            } catch (IOException e) {
                LOGGER.error("mark/reset not supported");
            }
        }
    }

    /**
     * byte to String as HexString in lower case
     *
     * @param src byte[]
     * @return hexString
     *
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
            for (byte b : src) {
                // Masking to 0..255 and zero-padding keep exactly two digits per byte: byte -1
                // becomes "ff", byte 10 becomes "0a".
                int val = b & 0xFF;
                String hv = Integer.toHexString(val);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * is text file
     * 
     * @param fileType file type
     * @return true if text file
     */
    private static boolean isFileTypeAllow(String fileType) {
        // check text file type
        if (textFileType.contains(fileType)) {
            // The comparison is exact, against the type already lower-cased by the caller.
            return true;
        }
        String fileTypeConfig = "";
        return Arrays.asList(fileTypeConfig.split(",")).contains(fileType);
    }
}
