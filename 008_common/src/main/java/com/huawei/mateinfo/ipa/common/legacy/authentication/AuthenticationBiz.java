/*
 * Checks a password against a stored record laid out as a three-digit ASCII algorithm number, a
 * 16-byte salt field and the hash. validatePassword cuts the record with split, reads the number
 * and hands the password, salt and hash to the matching Authentication implementation. It returns
 * false for short records and for non-numeric or unknown numbers.
 */
package com.huawei.mateinfo.ipa.common.legacy.authentication;

import com.huawei.mateinfo.ipa.common.legacy.authentication.impl.HmacSha256Auth;
import com.huawei.mateinfo.ipa.common.legacy.authentication.impl.PBKDF2WithHmacSHA256;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AuthenticationBiz class
 */
public final class AuthenticationBiz {
    private static final Logger LOGGER = Logger.getLogger(AuthenticationBiz.class.getName());

    /**
     * ValidatePassword method
     *
     * @param originalPassword the original password, byte[]
     * @param storedPassword   the cipher password after introduction of key, byte[]
     * @return boolean
     */
    public boolean validatePassword(byte[] originalPassword, byte[] storedPassword) {
        boolean validatePassword;
        List<byte[]> parts = split(storedPassword);
        if (null != parts && parts.size() == 3) {
            byte[] algorithmNo = parts.get(0);
            try {
                // Leading zeros parse away, so "002" gives 2 and "003" gives 3; non-numeric text
                // lands in the catch below.
                int index = Integer.parseInt(new String(algorithmNo, StandardCharsets.UTF_8));
                switch (index) {
                    case 2: {
                        PBKDF2 pBKDF2 = new PBKDF2WithHmacSHA256();
                        // The salt passed on is the whole 16-byte field, including any zero bytes
                        // that merge padded in front.
                        return pBKDF2.validatePassword(originalPassword, parts.get(2), parts.get(1));
                    }
                    case 3: {
                        HMACSHA256 hMACSHA256 = new HmacSha256Auth();
                        // Argument order is password, hash, then salt, matching
                        // Authentication.validatePassword; this case leaves through the return
                        // after the switch.
                        validatePassword = hMACSHA256.validatePassword(originalPassword, parts.get(2), parts.get(1));
                        break;
                    }
                    default:
                        return false;
                }
            } catch (NumberFormatException e) {
                LOGGER.log(Level.SEVERE, "validatePassword: The algorithmNo is not Number!");
                return false;
            }
        } else {
            LOGGER.log(Level.SEVERE, "validatePassword: Split cipher array error!");
            return false;
        }
        return validatePassword;
    }

    /**
     * Copies out fixed fields: bytes 0-2, bytes 3-18, and the rest as hash. The 31-byte minimum
     * leaves at least 12 hash bytes, and a 51-byte PBKDF2 record yields a 32-byte hash.
     */
    private List<byte[]> split(byte[] fullCipher) {
        // fullCipher = 3B algorithm + 16B salt + cipher
        if (null == fullCipher || fullCipher.length < 31) {
            return null;
        }
        byte[] algorithmNo = new byte[3];
        System.arraycopy(fullCipher, 0, algorithmNo, 0, algorithmNo.length);
        byte[] keyNo = new byte[16];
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
