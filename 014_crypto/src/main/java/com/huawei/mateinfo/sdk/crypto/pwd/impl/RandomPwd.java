package com.huawei.mateinfo.sdk.crypto.pwd.impl;

import com.huawei.mateinfo.sdk.crypto.exception.PwdException;
import com.huawei.mateinfo.sdk.crypto.pwd.Pwd;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.security.SecureRandom;

/**
 * Common className for RandomPwd
 *
 */
public class RandomPwd implements Pwd {

    /**
     * Character vector of random password
     */
    private static final char[] ALL_ARRAY = new char[KeyConstant.LOWERCASE_ARRAY.length
            + KeyConstant.UPPERCASE_ARRAY.length
            + KeyConstant.NUMBER_ARRAY.length
            + KeyConstant.SPECIAL_CHAR_ARRAY.length];

    /**
     * Character vector of password without special character
     */
    private static final char[] ALL_ARRAY_EXCEPT_SC = new char[KeyConstant.LOWERCASE_ARRAY.length
            + KeyConstant.UPPERCASE_ARRAY.length
            + KeyConstant.NUMBER_ARRAY.length];



    static {

        // Letters and digits are laid out first so ALL_ARRAY_EXCEPT_SC is a prefix of ALL_ARRAY;
        // the copy at the end relies on this order.
        System.arraycopy(KeyConstant.LOWERCASE_ARRAY, 0, ALL_ARRAY_EXCEPT_SC, 0, KeyConstant.LOWERCASE_ARRAY.length);

        System.arraycopy(KeyConstant.UPPERCASE_ARRAY, 0, ALL_ARRAY_EXCEPT_SC, KeyConstant.LOWERCASE_ARRAY.length,
                KeyConstant.UPPERCASE_ARRAY.length);

        System.arraycopy(KeyConstant.NUMBER_ARRAY, 0, ALL_ARRAY_EXCEPT_SC, KeyConstant.LOWERCASE_ARRAY.length
                + KeyConstant.UPPERCASE_ARRAY.length, KeyConstant.NUMBER_ARRAY.length);

        System.arraycopy(ALL_ARRAY_EXCEPT_SC, 0, ALL_ARRAY, 0, ALL_ARRAY_EXCEPT_SC.length);
        System.arraycopy(KeyConstant.SPECIAL_CHAR_ARRAY , 0, ALL_ARRAY, ALL_ARRAY_EXCEPT_SC.length,
                KeyConstant.SPECIAL_CHAR_ARRAY.length);
    }


    /**
     * Implement of interface getPwd() function
     * @param length - Length of password
     * @return  new generated password
     * @throws PwdException check the length of pwd
     */
    @Override
    public char[] getPwd(int length) throws PwdException {

        return generateRandomPassword(length);

    }


    /**
     * Generate random password
     * @param length length of RandomPwd
     * @return arrays include the Pwd
     * @throws PwdException check the length of pwd, throw exception
     */
    public static char[] generateRandomPassword(int length) throws PwdException {


        // Length 8 is allowed despite the message; anything below 8 fails, which also keeps the
        // four trailing slots below from going negative.
        if (length < 8) {
            throw new PwdException("pwd length must greater than 8");
        }

        char[] result = new char[length];

        // The first length minus 4 characters come from the full set; the last four are reserved
        // to ensure each character class appears.
        for (int i = 0; i < length - 4; i++) {
            result[i] = getOne(ALL_ARRAY);
        }

        // Each check sees the slots filled so far; unfilled slots hold the char zero. If the class
        // is already present, the slot takes any character, so the result holds at least one of
        // each class.
        result[length - 4] = getOneFromContains(result, KeyConstant.LOWERCASE_ARRAY);
        result[length - 3] = getOneFromContains(result, KeyConstant.UPPERCASE_ARRAY);
        result[length - 2] = getOneFromContains(result, KeyConstant.NUMBER_ARRAY);
        result[length - 1] = getOneFromContains(result, KeyConstant.SPECIAL_CHAR_ARRAY);

        return result;
    }

    /**
     * Get a charcter randomly
     * @param input input of vector
     * @return a character randomly from input
     */
    private static char getOne(char[] input) {

        // A new SecureRandom per character; nextInt(bound) gives each entry equal chance.
        return input[new SecureRandom().nextInt(input.length)];
    }

    /**
     * Get a character from target if src has none of target's characters yet
     * @param src src of vector
     * @param target target of vector
     * @return a random character from target if src has none of it, otherwise a random one of all characters
     */
    private static char getOneFromContains(char[] src, char[] target) {

        if (!contains(src, target)) {
            return getOne(target);
        }

        return getOne(ALL_ARRAY);
    }

    /**
     * Check where the src vector include one of the items of dst
     * @param src src of vector
     * @param dst dst of vector
     * @return The return value, whether src vector include one of dst or not.
     * {@code true} : src vector include one of items in dst.
     * {@code false}: src vector not include one of items in dst.
     */
    private static boolean contains(char[] src, char[] dst) {

        // Stops at the first shared character; cost is src length times dst length.
        for (char c : src) {
            for (char value : dst) {
                if (c == value) {
                    return true;
                }
            }
        }

        return false;
    }

}
