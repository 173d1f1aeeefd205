package com.huawei.us.sign.utils;

/**
 * Big-endian conversions between numbers and bytes, used for the trailer of a signed file.
 *
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] int2Bytes(int value) {
        return toBytes(value, Integer.BYTES);
    }

    public static byte[] long2Bytes(long value) {
        return toBytes(value, Long.BYTES);
    }

    /**
     * @return the int at {@code off}, or -1 when the array holds fewer than four bytes there
     */
    public static int bytes2Int(byte[] bytes, int off) {
        // The cast keeps the low 32 bits, so bytes FF FF FF FE read as -2.
        return (int) fromBytes(bytes, off, Integer.BYTES);
    }

    /**
     * @return the long at {@code off}, or -1 when the array holds fewer than eight bytes there
     */
    public static long bytes2Long(byte[] bytes, int off) {
        return fromBytes(bytes, off, Long.BYTES);
    }

    private static byte[] toBytes(long value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // Most significant byte first: 0x01020304 with length 4 gives {1, 2, 3, 4}. For an
            // int, sign extension touches only bytes that are not written.
            bytes[i] = (byte) (value >>> (8 * (len - 1 - i)));
        }
        return bytes;
    }

    private static long fromBytes(byte[] bytes, int off, int len) {
        // length - off is compared instead of off + len, which could overflow for a large offset.
        if (bytes == null || off < 0 || bytes.length - off < len) {
            return -1;
        }
        long value = 0;
        for (int i = 0; i < len; i++) {
            // Mask with 0xFF so a negative byte such as 0x80 adds 128, not a sign-extended -128.
            value = (value << 8) | (bytes[off + i] & 0xFF);
        }
        return value;
    }
}
