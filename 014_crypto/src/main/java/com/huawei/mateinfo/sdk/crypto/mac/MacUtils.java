package com.huawei.mateinfo.sdk.crypto.mac;

import com.huawei.mateinfo.sdk.crypto.exception.MacException;
import com.huawei.mateinfo.sdk.crypto.mac.impl.HmacSha256;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Common utils for mac
 *
 */
public enum MacUtils {

    /**
     * Single enum constant; the methods keep no state and build a new HmacSha256 on each call.
     */
    INSTANCE;

    /**
     * Size of mac cipher definition
     */
    private static final int MAC_CIPHER_SIZE = 2;


    /**
     * Generate Mac ciphertext. It uses the HmacSha256 algorithm
     *
     * @param data The data to be calculated
     * @param key The key used
     * @return The result of calculated
     * @throws MacException MAC exception.
     */
    public String mac(String data, String key) throws MacException {

        if (null == data || data.isEmpty()) {
            throw new MacException("Data is null!");
        }

        if (null == key || key.isEmpty()) {
            throw new MacException("Key is null!");
        }

        // Both strings are read as UTF-8, so the same text gives the same MAC on any platform.
        byte[] dataByteArray = data.getBytes(StandardCharsets.UTF_8);
        byte[] keyByteArray = key.getBytes(StandardCharsets.UTF_8);

        byte[] result = mac(dataByteArray, keyByteArray);

        // The merged result, tag included, is returned as hex; validate(String...) expects exactly
        // this form back.
        return EncoderUtils.encodeHexString(result);
    }

    /**
     * Generate Mac ciphertext. It uses the HmacSha256 algorithm
     * @param data The data to be calculated
     * @param key The key used
     * @return The result of calculated
     * @throws MacException MAC exception.
     */
    public byte[] mac(byte[] data, byte[] key) throws MacException {

        Mac mac = new HmacSha256();

        // The raw HMAC is merged with tag 0x03 before returning, so output from this method is not
        // a bare 32-byte HMAC and must be checked with validate here, not with HmacSha256.validate
        // directly.
        return CipherUtils.mergeMacCipher(0x03, mac.mac(data, key));
    }


    /**
     * Verify the given data with mac
     * @param data  The data to be verified
     * @param key The key of verify
     * @param compareMac the result to compare
     * @return  The status whether the verify is valid
     */
    public boolean validate(String data, String key, String compareMac) {

        // Unlike mac(), empty or null input gives false instead of an exception, so callers cannot
        // tell bad input from a wrong MAC.
        if (null == data || data.isEmpty()) {
            return false;
        }

        if (null == key || key.isEmpty()) {
            return false;
        }

        if (null == compareMac || compareMac.isEmpty()) {
            return false;
        }

        byte[] dataByteArray = data.getBytes(StandardCharsets.UTF_8);
        byte[] keyByteArray = key.getBytes(StandardCharsets.UTF_8);
        byte[] compareMacByteArray = EncoderUtils.decodeHex(compareMac.toCharArray());

        return validate(dataByteArray, keyByteArray, compareMacByteArray);
    }

    public boolean validate(byte[] data, byte[] key, byte[] compareMac) {

        // The split must yield exactly two parts; only the second one, the HMAC, is compared and
        // the first is not checked here.
        List<byte[]> macs = CipherUtils.splitMacCipher(compareMac);
        if (null == macs || macs.size() != MAC_CIPHER_SIZE) {
            return false;
        }


        Mac mac = new HmacSha256();

        try {
            return mac.validate(data, key, macs.get(1));
        } catch (MacException e) {
            // Errors such as an empty key are reported as a failed check.
            return false;
        }
    }

}
