/*
 * Converts between AES algorithm numbers and textual descriptions of the form
 * name_keyLength_mode_padding, producing an Algorithm bean. Parsing by number builds the bean
 * directly from a fixed table of five supported combinations. Parsing by description first checks
 * the shape with a regex and fills the bean from the four fields. It then assigns the number by
 * matching the string from toCheckString against the same five combinations. Anything outside the
 * table raises AlgorithmException.
 */
package com.huawei.mateinfo.sdk.crypto.utils;

import com.huawei.mateinfo.sdk.crypto.exception.AlgorithmException;
import com.huawei.mateinfo.sdk.crypto.utils.bean.Algorithm;

import java.util.Locale;

/**
 * alg tool
 */
public final class AlgorithmUtils {
    /**
     * Fields are letters, digits, letters, then letters, digits or hyphens, and none of them may
     * contain an underscore. The hyphen is what lets ISO7816-4PADDING match.
     */
    private static final String ALGORITHM_FORMAT = "[a-zA-Z]+_\\d+_[a-zA-Z]+_[a-zA-Z0-9\\-]+";

    private AlgorithmUtils() {
    }

    /**
     * parse aes alg from algNumber
     *
     * @param algNumber the algorithm number
     * @return Algorithm
     * @throws AlgorithmException self defined exception
     */
    public static Algorithm parseAes(int algNumber) throws AlgorithmException {
        // Zero and negative numbers get their own message before the table lookup. Unlisted
        // positive numbers such as 2 or 3 fall through to the default branch.
        if (algNumber <= 0) {
            throw new AlgorithmException("Algorithem number is error!");
        }
        Algorithm alg;
        switch (algNumber) {
            case 1:
                alg = new Algorithm(1, "AES", 128, "CBC", "PKCS5PADDING");
                break;
            case 4:
                alg = new Algorithm(4, "AES", 256, "CBC", "PKCS5PADDING");
                break;
            case 5:
                alg = new Algorithm(5, "AES", 256, "CBC", "PKCS7PADDING");
                break;
            case 6:
                alg = new Algorithm(6, "AES", 256, "CBC", "ISO7816-4PADDING");
                break;
            case 7:
                alg = new Algorithm(7, "AES", 256, "GCM", "NOPADDING");
                break;
            default:
                throw new AlgorithmException("Unsupport algorithm number [" + algNumber
                    + "], only support:[(1)AES_128_CBC_PKCS5PADDING|(4)AES_256_CBC_PKCS5PADDING|"
                    + "(5)AES_256_CBC_PKCS7PADDING|(6)AES_256_CBC_ISO7816-4PADDING|"
                    + "(7)AES_256_GCM_NOPADDING]");
        }
        return alg;
    }

    /**
     * parse aes algorithm from algDesc
     *
     * @param algDesc algorithm description
     * @return Algorithm
     * @throws AlgorithmException self defined exception
     */
    public static Algorithm parseAes(String algDesc) throws AlgorithmException {
        if (null == algDesc || algDesc.isEmpty()) {
            throw new AlgorithmException("Algorithem description is null!");
        }
        if (!algDesc.matches(ALGORITHM_FORMAT)) {
            throw new AlgorithmException(
                    "Algorithem description error, please config like this [aes_256_CBC_cmspadding]");
        }
        // Indexes 0 to 3 are always present: the regex allows exactly three underscores, so split
        // yields exactly four parts.
        String[] algDescArray = algDesc.split("_");

        Algorithm alg = new Algorithm();
        // Upper-casing with Locale.ROOT keeps the mapping independent of the default locale. This
        // lets a lower-case input such as aes_256_gcm_nopadding reach the upper-case labels below.
        alg.setName(algDescArray[0].trim().toUpperCase(Locale.ROOT));
        // The regex guarantees only digits here, but a digit run too long for an int still makes
        // parseInt throw NumberFormatException.
        alg.setKeyLength(Integer.parseInt(algDescArray[1]));
        alg.setMode(algDescArray[2].trim().toUpperCase(Locale.ROOT));
        alg.setPadding(algDescArray[3].trim().toUpperCase(Locale.ROOT));
        String aesString = alg.toCheckString();
        // The number is set only when the whole combination is one of the five supported ones. A
        // well-formed but unsupported description, such as des_64_CBC_x, is rejected here.
        switch (aesString) {
            case "AES_128_CBC_PKCS5PADDING":
                alg.setNumber(1);
                break;
            case "AES_256_CBC_PKCS5PADDING":
                alg.setNumber(4);
                break;
            case "AES_256_CBC_PKCS7PADDING":
                alg.setNumber(5);
                break;
            case "AES_256_CBC_ISO7816-4PADDING":
                alg.setNumber(6);
                break;
            case "AES_256_GCM_NOPADDING":
                alg.setNumber(7);
                break;
            default:
                throw new AlgorithmException("Unsupport algorithm [" + aesString
                    + "], only support:[AES_128_CBC_PKCS5PADDING|AES_256_CBC_PKCS5PADDING|"
                    + "AES_256_CBC_PKCS7PADDING|AES_256_CBC_ISO7816-4PADDING|" + "AES_256_GCM_NOPADDING]");
        }
        return alg;
    }
}
