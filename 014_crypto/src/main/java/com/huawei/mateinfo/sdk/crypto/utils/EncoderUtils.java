package com.huawei.mateinfo.sdk.crypto.utils;

import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex encoding and decoding of key material and cipher bytes (lowercase digits), without checked
 * exceptions: text that is not valid hex is reported as a DecryptException.
 */
public final class EncoderUtils {

    private EncoderUtils() {
    }

    /**
     * Encodes bytes as a lowercase hex string, two characters per byte.
     *
     * @param data bytes to encode
     * @return hex string
     */
    public static String encodeHexString(byte[] data) {
        // Output is lowercase; decodeHex reads it back unchanged, since it accepts either case.
        return Hex.encodeHexString(data);
    }

    /**
     * Encodes bytes as lowercase hex characters, two per byte.
     *
     * @param data bytes to encode
     * @return hex characters
     */
    public static char[] encodeHex(byte[] data) {
        return Hex.encodeHex(data);
    }

    /**
     * Decodes hex characters (either case) back to bytes.
     *
     * @param data hex characters, an even number of them
     * @return decoded bytes
     * @throws DecryptException when the text is not valid hex
     */
    public static byte[] decodeHex(char[] data) {
        try {
            // An odd number of characters or a non-hex character raises DecoderException, which is
            // rethrown unchecked with its cause kept.
            return Hex.decodeHex(data);
        } catch (DecoderException e) {
            throw new DecryptException("Hex decode error: " + e.getMessage(), e);
        }
    }
}
