package com.huawei.us.kms.util;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base64 helpers that never throw on bad input.
 */
public class EncoderUtil {
    private static final Logger log = LoggerFactory.getLogger(EncoderUtil.class);

    private EncoderUtil() {
    }

    /**
     * use base64 to encode rawBytes
     *
     * @param rawBytes raw bytes data
     * @return encoded string
     */
    public static String encodeToBase64(byte[] rawBytes) {
        return Base64.getEncoder().encodeToString(rawBytes);
    }

    /**
     * decode encodedStr to raw data
     *
     * @param encodedStr encoded string
     * @return raw bytes data
     */
    public static byte[] decodeFromBase64(String encodedStr) {
        try {
            // Surrounding whitespace is trimmed before decoding.
            return Base64.getDecoder().decode(StringUtils.trim(encodedStr));
        } catch (RuntimeException e) {
            log.error("decode base64 string error: {}", e.getMessage());
            // Bad input yields an empty array instead of an exception, so callers must check for
            // empty.
            return new byte[0];
        }
    }
}
