/*
 * Checks that the first bytes of an uploaded stream match an allowed list of file-header prefixes,
 * without using up those bytes. getFileTypeCode marks the buffered stream, reads exactly readLimit
 * bytes, resets the stream and turns the bytes into uppercase hex through bytesToHexString.
 * isSafeFileTypeForUpload then tests that hex against the allowed codes. An empty allowed list
 * accepts any stream. A short read or an IO error rejects the stream.
 */
package com.huawei.security.upload;

import com.huawei.security.upload.util.EmptyUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 检查文件头.
 */
public final class CheckFileHeader {
    /**
     * log
     **/
    private static final Logger LOG = LoggerFactory.getLogger(CheckFileHeader.class);

    /**
     * Each byte becomes two hex digits, so a shorter hex string needs one leading zero.
     */
    private static final int ZERO_STRING_LENGTH = 2;

    private CheckFileHeader() {
    }

    /**
     * 检查文件类型
     *
     * @param is            输入文件流
     * @param allowedTypeCode 允许的头文件集合
     * @param readLimit     读取的文件头长度
     * @return 是否为允许的文件类型
     */
    public static boolean isSafeFileTypeForUpload(BufferedInputStream is, List<String> allowedTypeCode, int readLimit) {
        // The header is read before the empty-list check, but the stream is reset afterwards, so
        // later readers still start at the first byte.
        String code = getFileTypeCode(is, readLimit);
        if (EmptyUtils.isEmpty(allowedTypeCode)) {
            LOG.warn("[WSF-Upload] Not Config check file header number.");
            return true;
        }
        // Both a short read (null) and an IOException ("") end here, so a file shorter than
        // readLimit is rejected once any codes are configured.
        if (StringUtils.isEmpty(code)) {
            LOG.error("[WSF-Upload] check file header number fail.");
            return false;
        }
        for (String headerCode : allowedTypeCode) {
            // "*" accepts any readable header. Otherwise this is a case-sensitive prefix match
            // against uppercase hex, so configured codes must use uppercase letters; for example,
            // bytes 0x89 0x50 give "8950", which matches the entry "89".
            if ("*".equals(headerCode) || code.startsWith(headerCode)
                ) {
                return true;
            }
        }
        LOG.error("[WSF-Upload] file header number:{} is not allowed for the defined permitFileSuffix and permitNoFileExtension settings.",
            code);
        return false;
    }

    /**
     * 获取文件头数字
     *
     * @param is 输入文件流
     * @param readLimit 读取的文件头长度
     * @return 文件头数字
     */
    private static String getFileTypeCode(BufferedInputStream is, int readLimit) {
        // A negative readLimit throws NegativeArraySizeException here.
        byte[] fileType = new byte[readLimit];
        try {
            // The mark limit equals the bytes read, so reset stays valid and the caller can still
            // copy the full content from the start.
            is.mark(readLimit);
            // 读取文件的标签
            int result = is.read(fileType, 0, fileType.length);
            // Reset runs before the length test, so the stream is rewound even when too few bytes
            // arrived.
            is.reset();
            String re = null;
            // 只有读满预期长度时才返回文件头
            if (result == readLimit) {
                // This runs only when a single read filled the whole buffer; a read returning
                // fewer bytes, or -1 at end of stream, leaves re null.
                re = bytesToHexString(fileType).toUpperCase(Locale.ENGLISH);
            }
            return re;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 字节数组转为16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        if (bytes == null || bytes.length == 0) {
            return buf.toString();
        }
        for (byte aByte : bytes) {
            // Masking stops negative bytes from sign-extending; for example, (byte) 0xFF is -1 as
            // an int but 255 after the mask, which gives "ff".
            int vByte = aByte & 0xFF;
            String hexStr = Integer.toHexString(vByte);
            // Values below 16 give a single digit, so 0x0A becomes "a" and is padded to "0a".
            if (hexStr.length() < ZERO_STRING_LENGTH) {
                buf.append(0);
            }
            buf.append(hexStr);
        }
        return buf.toString();
    }

}
