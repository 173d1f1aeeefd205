package com.huawei.mateinfo.sdk.security.file.util;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * check file system
 */
public final class FileSystemUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemUtils.class);

    /**
     * temp dir
     */
    public static final File TEMP_DIR = CubeFileUtils.INSTANCE.getFile(CubeFileUtils.INSTANCE.getBaseTempDir());

    /**
     * system warn space
     */
    public static final long WARNING_AVAILABLE_SPACE = 3 * 1024 * 1024 * 1024L;

    /**
     * system error space
     */
    public static final long ERROR_AVAILABLE_SPACE = 2 * 1024 * 1024 * 1024L;
    
    private static final String SYS_SECURITY = "Security";

    private static final String ATTACH_WHITE_LIST = "attach_whitelist";

    private FileSystemUtils(){}

    /**
     * file available space
     * @return usable space of the temp dir, Long.MAX_VALUE if it is not a directory
     */
    public static long getTempDirAvailableSpace() {

        // A temp dir that is missing or not a directory reports Long.MAX_VALUE, so
        // checkSpaceAvailable neither warns nor throws for it.
        return TEMP_DIR.isDirectory() ? TEMP_DIR.getUsableSpace()
            : Long.MAX_VALUE;
    }

    /**
     * check temp file system available, if free space is less than 2GB, throw MateInfoRuntimeException;
     * if free space less than 3GB, log.warn.
     */
    public static void checkSpaceAvailable() {

        // Below 3 GiB (3221225472 bytes) logs a warning; below 2 GiB (2147483648 bytes) throws.
        // The trailing L makes each product long, since 2147483648 would overflow int. Space is
        // re-queried for each comparison and message, so a logged figure can differ from the one
        // compared.
        if (getTempDirAvailableSpace() < WARNING_AVAILABLE_SPACE) {
            String warnMsg =
                    "Temp dir file space is warn, please check,temp dir free space:" + getTempDirAvailableSpace();
            LOGGER.warn(warnMsg);
        }

        if (getTempDirAvailableSpace() < ERROR_AVAILABLE_SPACE) {
            String errMsg = "Temp dir file space is not enough, please check, temp dir free space:"
                    + getTempDirAvailableSpace();
            LOGGER.error(errMsg);
            throw new MateInfoRuntimeException(errMsg);
        }
    }

    /**
     * check whether fileType is allowed to upload
     *
     * @param fileType the input file type
     * @return true if the input file type is supported
     */
    public static boolean isLegalAttachmentType(String fileType) {
        String whiteTypes = "";
        String semicolon = ";";
        String dot = ".";
        List<String> typePostfix = new ArrayList<String>(20);
        if (StringUtils.isBlank(whiteTypes)) {
            return true;
        }
        // Semicolon-separated entries keep only the text after the last dot, e.g. "*.pdf;doc"
        // yields pdf and doc. Entries are then compared with the lower-cased fileType.
        if (whiteTypes.contains(semicolon)) {
            String[] typesArr = whiteTypes.split(";");
            for (String type : typesArr) {
                type = Normalizer.normalize(type,Normalizer.Form.NFKC);
                typePostfix.add(type.substring(type.lastIndexOf(dot) + 1));
            }
        } else {
            typePostfix.add(whiteTypes);
        }

        return typePostfix.contains(StringUtils.lowerCase(fileType));
    }

}
