package com.huawei.gtscloud.alarmsdk.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Time stamps, URL encoding and hex output for the request signature built by SignerTool.
 */
public final class SignerUtils {
    /**
     * The zone is needed to format an Instant at all: without it, formatting date fields of an
     * Instant throws. It also pins the output to UTC, whatever the machine's zone.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
        DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private static final DateTimeFormatter DATE_FORMAT =
        DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SignerUtils() {
    }

    /**
     * @param millis epoch milliseconds
     * @return the UTC time as e.g. "20240131T235959Z"
     */
    public static String formatTimestamp(long millis) {
        return TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /**
     * @param timestamp a time written by {@link #formatTimestamp(long)}
     * @return its epoch milliseconds
     */
    public static long parseMillis(String timestamp) {
        // Reads the text back as UTC. Any other shape, such as a missing "T" or "Z", throws
        // DateTimeParseException.
        return LocalDateTime.parse(timestamp, TIMESTAMP_FORMAT).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * @param millis epoch milliseconds
     * @return the UTC date as e.g. "20240131"
     */
    public static String formatDateStamp(long millis) {
        return DATE_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /**
     * Percent-encodes as RFC 3986 asks: only letters, digits and "-._~" stay as they are.
     *
     * @param value text to encode
     * @param keepSlash true to leave "/" unencoded (paths)
     * @return the encoded text
     */
    public static String urlEncode(String value, boolean keepSlash) {
        // A null value is encoded as the empty string, not as "null".
        if (value == null) {
            return "";
        }
        // URLEncoder does form encoding: a space becomes "+", "*" stays and "~" becomes "%7E". A
        // literal "+" is already "%2B" at this point, so the first replace only touches spaces.
        // For example, "a b*~" gives "a+b*%7E", which these replaces turn into "a%20b%2A~".
        String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8)
            .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        // For example, "a/b" gives "a/b" with keepSlash and "a%2Fb" without it.
        return keepSlash ? encoded.replace("%2F", "/") : encoded;
    }

    /**
     * @param data bytes
     * @return lower case hex
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that a negative byte carries after the shift. For
            // example, (byte) 0xA5 gives 'a' then '5'.
            out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }
}
