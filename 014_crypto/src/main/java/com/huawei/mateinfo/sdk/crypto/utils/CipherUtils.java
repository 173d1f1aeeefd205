/*
 * Frames and unframes byte payloads behind fixed-width headers of ASCII decimal digits. Each merge
 * method right-aligns an integer's digits into a three-byte field and prepends it to the payload;
 * the encrypt and KDF forms add a second field. The matching split method cuts the same widths off
 * and returns the parts in header order. MAC and digest framing share one layout, three header
 * bytes then the payload. Since no layout marker is stored, bytes must be split with the method
 * matching how they were merged.
 */
package com.huawei.mateinfo.sdk.crypto.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * cipher tools
 */
public final class CipherUtils {
    private CipherUtils() {
    }

    /**
     * construct MAC cipher
     *
     * @param algorithmNo algorithm number
     * @param cipher cipher
     * @return result
     */
    public static byte[] mergeMacCipher(int algorithmNo, byte[] cipher) {
        // Gives the decimal digits as UTF-8 bytes, for example 7 becomes {'7'}, which the copy
        // below right-aligns into "007". A number with more than three digits makes the
        // destination offset negative, and arraycopy throws.
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes(StandardCharsets.UTF_8);
        byte[] fullAlgorithmNo = new byte[] {'0', '0', '0'};
        System.arraycopy(shortAlgorithmNo, 0, fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length,
            shortAlgorithmNo.length);
        byte[] result = new byte[fullAlgorithmNo.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length, cipher.length);
        return result;
    }

    /**
     * split MAC cipher
     *
     * @param fullCipher cipher
     * @return result
     */
    public static List<byte[]> splitMacCipher(byte[] fullCipher) {
        // Returns null rather than throwing when the input cannot hold the header. An input of
        // exactly three bytes yields an empty payload part.
        if (null == fullCipher || fullCipher.length < 3) {
            return null;
        }
        byte[] algorithmNo = new byte[3];
        System.arraycopy(fullCipher, 0, algorithmNo, 0, algorithmNo.length);

        // The payload part is everything after the three header bytes, copied into a new array.
        byte[] cipher = new byte[fullCipher.length - algorithmNo.length];
        System.arraycopy(fullCipher, algorithmNo.length, cipher, 0, fullCipher.length - algorithmNo.length);
        List<byte[]> result = new ArrayList<>();
        result.add(algorithmNo);
        result.add(cipher);
        return result;
    }

    /**
     * construct Digest cipher
     *
     * @param algorithmNo algorithm number
     * @param cipher cipher
     * @return result
     */
    public static byte[] mergeDigestCipher(int algorithmNo, byte[] cipher) {
        // Same layout as mergeMacCipher, so digest output can be taken apart with splitMacCipher.
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes(StandardCharsets.UTF_8);
        byte[] fullAlgorithmNo = new byte[] {'0', '0', '0'};
        System.arraycopy(shortAlgorithmNo, 0, fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length,
            shortAlgorithmNo.length);
        byte[] result = new byte[fullAlgorithmNo.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length, cipher.length);
        return result;
    }

    /**
     * construct Encrypt cipher
     *
     * @param algorithmNo algorithm number
     * @param index index
     * @param cipher cipher
     * @return result
     */
    public static byte[] mergeEncryptCipher(int algorithmNo, int index, byte[] cipher) {
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes(StandardCharsets.UTF_8);
        byte[] fullAlgorithmNo = new byte[] {'0', '0', '0'};
        System.arraycopy(shortAlgorithmNo, 0, fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length,
            shortAlgorithmNo.length);

        // The index is framed the same way as the algorithm number: algorithm 5 with index 12
        // gives "005", then "012", then the cipher bytes.
        byte[] shortIndex = String.valueOf(index).getBytes(StandardCharsets.UTF_8);
        byte[] fullIndex = new byte[] {'0', '0', '0'};
        System.arraycopy(shortIndex, 0, fullIndex, fullIndex.length - shortIndex.length, shortIndex.length);

        byte[] result = new byte[fullAlgorithmNo.length + fullIndex.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(fullIndex, 0, result, fullAlgorithmNo.length, fullIndex.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length + fullIndex.length, cipher.length);
        return result;
    }

    /**
     * split Encrypt cipher
     *
     * @param fullCipher cipher
     * @return result
     */
    public static List<byte[]> splitEncryptCipher(byte[] fullCipher) {
        // Requires 22 bytes, the six header bytes plus at least 16 payload bytes; anything shorter
        // returns null.
        if (null == fullCipher || fullCipher.length < 22) {
            return null;
        }
        byte[] algorithmNo = new byte[3];
        System.arraycopy(fullCipher, 0, algorithmNo, 0, algorithmNo.length);

        byte[] keyNo = new byte[3];
        System.arraycopy(fullCipher, algorithmNo.length, keyNo, 0, keyNo.length);

        byte[] cipher = new byte[fullCipher.length - algorithmNo.length - keyNo.length];
        System.arraycopy(fullCipher, algorithmNo.length + keyNo.length, cipher, 0,
            fullCipher.length - algorithmNo.length - keyNo.length);
        List<byte[]> result = new ArrayList<>();
        result.add(algorithmNo);
        result.add(keyNo);
        result.add(cipher);
        return result;
    }

    /**
     * construct KDF cipher
     *
     * @param algorithmNo algorithm number
     * @param sArray sArray
     * @param cipher cipher
     * @return result
     */
    public static byte[] mergeKdfCipher(int algorithmNo, byte[] sArray, byte[] cipher) {
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes(StandardCharsets.UTF_8);
        // The starting value differs from the other headers, but its last byte is always
        // overwritten because every number has at least one digit. For example, 5 still gives
        // "005".
        byte[] fullAlgorithmNo = new byte[] {'0', '0', '1'};
        System.arraycopy(shortAlgorithmNo, 0, fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length,
            shortAlgorithmNo.length);

        // sArray is right-aligned into a 16-byte field padded with zero bytes, not '0' characters.
        // An sArray longer than 16 bytes makes the destination offset negative, and arraycopy
        // throws.
        byte[] fullIndex = new byte[16];
        System.arraycopy(sArray, 0, fullIndex, fullIndex.length - sArray.length, sArray.length);
        byte[] result = new byte[fullAlgorithmNo.length + fullIndex.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(fullIndex, 0, result, fullAlgorithmNo.length, fullIndex.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length + fullIndex.length, cipher.length);
        return result;
    }

    /**
     * split KDF cipher
     *
     * @param fullCipher cipher
     * @return result
     */
    public static List<byte[]> splitKdfCipher(byte[] fullCipher) {
        // 31 is the 3-byte algorithm field plus the 16-byte sArray field plus at least 12 payload
        // bytes.
        if (null == fullCipher || fullCipher.length < 31) {
            return null;
        }
        byte[] algorithmNo = new byte[3];
        System.arraycopy(fullCipher, 0, algorithmNo, 0, algorithmNo.length);

        byte[] keyNo = new byte[16];
        // Returns the whole 16-byte field as written by mergeKdfCipher, including any leading zero
        // padding.
        System.arraycopy(fullCipher, algorithmNo.length, keyNo, 0, keyNo.length);

        byte[] cipher = new byte[fullCipher.length - algorithmNo.length - keyNo.length];
        System.arraycopy(fullCipher, algorithmNo.length + keyNo.length, cipher, 0,
            fullCipher.length - algorithmNo.length - keyNo.length);
        List<byte[]> result = new ArrayList<>();
        result.add(algorithmNo);
        result.add(keyNo);
        result.add(cipher);
        return result;
    }
}
