/*
 * Builds 32-character CSRF tokens by drawing each character independently with SecureRandom from
 * one alphabet. That alphabet is the KeyConstant lowercase, uppercase and digit arrays laid end to
 * end, filled once in the static block before any token is made.
 */
package com.huawei.mateinfo.sdk.crypto.token.impl;

import com.huawei.mateinfo.sdk.crypto.token.Token;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.security.SecureRandom;

/**
 * CSRF Token
 */
public class CsrfToken implements Token {
    /**
     * Sized to hold exactly the three arrays back to back, so the alphabet contains letters and
     * digits and nothing else.
     */
    private static final char[] ALL_ARRAY_EXCEPT_SC = new char[KeyConstant.LOWERCASE_ARRAY.length
        + KeyConstant.UPPERCASE_ARRAY.length + KeyConstant.NUMBER_ARRAY.length];

    static {
        System.arraycopy(KeyConstant.LOWERCASE_ARRAY, 0, ALL_ARRAY_EXCEPT_SC, 0, KeyConstant.LOWERCASE_ARRAY.length);
        System.arraycopy(KeyConstant.UPPERCASE_ARRAY, 0, ALL_ARRAY_EXCEPT_SC, KeyConstant.LOWERCASE_ARRAY.length,
            KeyConstant.UPPERCASE_ARRAY.length);
        System.arraycopy(KeyConstant.NUMBER_ARRAY, 0, ALL_ARRAY_EXCEPT_SC,
            KeyConstant.LOWERCASE_ARRAY.length + KeyConstant.UPPERCASE_ARRAY.length,
            KeyConstant.NUMBER_ARRAY.length);
    }

    /**
     * create CSRF Token(uppercase + lowercase + number)
     *
     * @return CSRF Token
     */
    @Override
    public String createToken() {
        char[] result = new char[32];
        for (int i = 0; i < 32; i++) {
            result[i] = getOne();
        }
        return new String(result);
    }

    // generate one uppercase or lowercase or number
    private static char getOne() {
        // nextInt(length) returns an index in [0, length) with equal probability, so each alphabet
        // entry is equally likely for every position.
        return ALL_ARRAY_EXCEPT_SC[new SecureRandom().nextInt(ALL_ARRAY_EXCEPT_SC.length)];
    }
}
